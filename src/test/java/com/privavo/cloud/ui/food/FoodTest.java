/*
 * Drives the food diary screens under Robolectric against a local server that runs once for the
 * whole class. Each test logs in with its own phone number, so its meals stay apart from the
 * others. addMeal saves a meal through the add screen and returns a newly built FoodActivity,
 * which loads today's list, and firstRow waits for that list's first row. The tests check a row's
 * text and its read-only reopening, deletion from today's list, and that the history, after a
 * deletion, lists the same remaining meal ids when opened again.
 */
package com.privavo.cloud.ui.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import com.privavo.cloud.Backend;
import com.valvidor.tangguoyun.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The food diary against the replacement server: a meal with its photo, today's list, delete. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {
    /**
     * Starts the server before the first test and stops it after the last, so every test in the
     * class talks to the same instance.
     */
    @ClassRule
    public static final ExternalResource server = Backend.server();


    /** Adds a meal through AddFoodActivity as the photo flow opens it, then opens today's list. */
    static FoodActivity addMeal(String memo, String grams) throws Exception {
        // A real 64 by 48 JPEG is written to disk because the add screen gets only a file path
        // under "picPath" and reads the photo from it.
        File photo = File.createTempFile("meal", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        AddFoodActivity add = Robolectric.buildActivity(AddFoodActivity.class,
                new Intent().putExtra("picPath", photo.getPath())).setup().get();
        ((EditText) add.findViewById(R.id.food_memo_input)).setText(memo);
        ((EditText) add.findViewById(R.id.food_dosage_input)).setText(grams);
        ((CheckBox) add.findViewById(R.id.carb_food_check)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.vegetable_food_check)).setChecked(true);
        ((RadioButton) add.findViewById(R.id.lunch_radio)).setChecked(true);
        // The upload is asynchronous, so the test waits for the screen to finish, and RESULT_OK
        // tells a successful save apart from a cancel.
        add.findViewById(R.id.upload_food).performClick();
        Backend.until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // A new FoodActivity is built after the save so that its list is loaded with the meal
        // already on the server.
        return Robolectric.buildActivity(FoodActivity.class).setup().get();
    }

    /**
     * Waits until the list layout has at least one child and returns the first; the supplier gives
     * null while the list is still empty.
     */
    static View firstRow(FoodActivity food) throws Exception {
        LinearLayout list = (LinearLayout) food.findViewById(R.id.food_list_layout);
        return Backend.until(() -> list.getChildCount() > 0 ? list.getChildAt(0) : null);
    }

    @Test
    public void aMealAddedWithItsPhotoIsListedForTodayAndOpensReadOnly() throws Exception {
        Backend.logIn("13600000301");
        FoodActivity food = addMeal("米饭", "150");
        View row = firstRow(food);
        // The name cell joins memo and grams with the 克 suffix, so "米饭" and "150" become "米饭
        // 150克", and the time cell shows the slot picked with lunch_radio.
        assertEquals("米饭 150克", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("午餐", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());

        row.findViewById(R.id.flContainer).performClick();
        // The tap only records a started intent, so the test builds AddFoodActivity from it and
        // checks that the saved food group and meal slot come back ticked.
        Intent view = shadowOf(food).getNextStartedActivity();
        AddFoodActivity record = Robolectric.buildActivity(AddFoodActivity.class, view).setup().get();
        assertTrue(((CheckBox) record.findViewById(R.id.vegetable_food_check)).isChecked());
        assertTrue(((RadioButton) record.findViewById(R.id.lunch_radio)).isChecked());
    }

    @Test
    public void theDeleteIconOnTodaysListDeletesTheMeal() throws Exception {
        Backend.logIn("13600000302");
        FoodActivity food = addMeal("面条", "200");
        firstRow(food).findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is confirmed through the dialog's positive button and then goes to the
        // server, so the test waits for the empty view before checking that no rows are left.
        Backend.until(() -> food.findViewById(R.id.empty_foods_view).getVisibility() == View.VISIBLE);
        assertEquals(0, ((LinearLayout) food.findViewById(R.id.food_list_layout)).getChildCount());
    }

    @Test
    public void theHistoryOpenedAgainListsEachRemainingMealOnce() throws Exception {
        Backend.logIn("13600000303");
        addMeal("米饭", "150");
        addMeal("面条", "200");
        FoodActivity food = addMeal("馒头", "100");
        // save_text opens the history, and the recorded intent is used to build FoodsListActivity
        // directly.
        food.findViewById(R.id.save_text).performClick();
        FoodsListActivity history = Robolectric.buildActivity(FoodsListActivity.class,
                shadowOf(food).getNextStartedActivity()).setup().get();
        // Waits for the four entries the history holds for this user before removing the first
        // one.
        Backend.until(() -> history.foods.size() == 4);
        ListView list = history.listView;
        // The row is built straight from the adapter and its delete icon is clicked on that view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(() -> history.foods.size() == 3);
        // The ids left after the deletion, in list order, become the expectation for the reopened
        // history.
        List<Long> left = history.foods.stream().map(meal -> meal.id).collect(Collectors.toList());
        history.onBackPressed();

        food.findViewById(R.id.save_text).performClick();
        FoodsListActivity again = Robolectric.buildActivity(FoodsListActivity.class,
                shadowOf(food).getNextStartedActivity()).setup().get();
        // Comparing whole id lists fails if a deleted meal returns or a remaining one appears
        // twice or out of order.
        Backend.until(() -> again.foods.stream().map(meal -> meal.id).collect(Collectors.toList()).equals(left));
    }
}
