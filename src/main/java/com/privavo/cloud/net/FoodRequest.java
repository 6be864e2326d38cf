/*
 * Uploads one food entry as a multipart POST to the app's domain plus the add-food path from
 * string resources. The request carries the session's bearer token, the food's dosage, kinds,
 * eating time and memo, and its image file. The reply is parsed as an HttpResponse wrapping
 * AddFoodResponse. The caller's OnResult then gets the reply code, the error text and a map whose
 * EXTRA_DATA entry is the new food id. Transport failures and parse failures both reach OnResult
 * through onFailure, with a null map.
 */
package com.privavo.cloud.net;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Food;
import com.privavo.cloud.util.GsonUtil;
import com.privavo.cloud.util.SessionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FoodRequest {

	public static void loadFoodImage(Food food,
			final OnResult result) {

		RequestParams params = new RequestParams();
		HttpUtils utils = new HttpUtils();

		// String.valueOf turns a missing token into the text "null" instead of failing.
		params.addBodyParameter("bearer_token",
				String.valueOf(SessionManager.getSession().get("bearer_token")));

		params.addBodyParameter("dosage", food.dosage);

		params.addBodyParameter("food_kinds", food.food_kinds);

		params.addBodyParameter("eat_time_point", food.eat_time_point);

		// food_image is used as a local file path, and that file is sent as a multipart part.
		params.addBodyParameter("food_image", new File(food.food_image));

		params.addBodyParameter("memo", food.memo);

		utils.send(HttpMethod.POST, CloudApplication.urlDomain
						+ CloudApplication.getInstance().getString(R.string.add_food), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						if (result != null) {
							result.onResult(error.getExceptionCode(), msg, null);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						try {
							HttpResponse res = (HttpResponse) GsonUtil.fromJson(data.result,
								new TypeToken<HttpResponse<AddFoodResponse>>() {
								}.getType());
							if (result != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								// If the reply has no data, this throws and the catch below
								// reports it through onFailure.
								map.put("EXTRA_DATA", ((AddFoodResponse) res.getResponseData()).getFood_id());
								// The server's code and message are passed on unchanged, and
								// success is not checked here.
								result.onResult(res.getCode(), res.getError(),
										map);
							}
						} catch (Exception e) {
							// Parse errors are printed and reported through onFailure.
							e.printStackTrace();
							// Reusing the failure path gives the caller one error shape.
							onFailure(new HttpException(e), e.getMessage());
						}
					}
				});
	}
}
