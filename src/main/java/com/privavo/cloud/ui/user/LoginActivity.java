/*
 * Login screen. It loads previously saved accounts from UserDao, pre-fills the first one, and
 * offers a drop-down of saved accounts in which each row can be deleted. login() checks the input,
 * disables the button and calls UserRequest.login. loginCallback then stores the returned User in
 * SessionManager, ImUserPrefs and UserDao (with the typed password) and sets a logged-in flag. It
 * opens MainActivity only when the user has a chat username. The users list is shared by the
 * pre-fill, the adapter, item clicks and delete(), and delete() changes it in place. When launched
 * from registration, onCreate fills in the new credentials and logs in at once.
 */
package com.privavo.cloud.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.im.utils.ImUserPrefs;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.db.UserDao;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.net.UserRequest;
import com.privavo.cloud.ui.MainActivity;
import com.privavo.cloud.util.ImageLoader2;
import com.privavo.cloud.util.KeyboardHelper;
import com.privavo.cloud.util.PreferenceHelper;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;
import com.privavo.cloud.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends CloudBaseActivity {
    /**
     * Request code for the registration screen; onActivityResult closes this screen when that
     * screen returns RESULT_OK.
     */
    public static int           REQUEST_CODE_REGISTER = 1;
    Intent                      mainIntent;
    ImageView                   backButton;
    TextView                    titleView;
    TextView                    rightText;
    EditText                    phoneEdit;
    EditText                    passwordEdit;
    ImageView                   accountArrow;
    ImageView clearView;
    View anchorView;
    TextView                    forgotPasswordView;
    Button                      loginButton;
    Button                      registerButton;
    PopupWindow                 accountPopup;
    ListView                    accountList;

    SessionManager              prefs = SessionManager.getInstance();
    LayoutInflater              inflater;
    String mobile;
    String password;
    UserDao                     userDao;
    /**
     * Loaded once in initViews; afterwards only delete() changes it, removing entries in step with
     * UserDao.
     */
    List<User>                  users;
    KeyboardHelper phoneInputHelper;

    /**
     * Caches one delete listener per row index, keyed by the index as a string, so getView does
     * not build a new listener on every call.
     */
    Map<String, View.OnClickListener> deleteListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        Intent intent = getIntent();
        // initViews runs first, so the typed credentials here replace any saved account it
        // pre-filled, and login() reads them from the fields.
        if(intent.getBooleanExtra("from_register_activity", false)) {
            phoneEdit.setText(intent.getStringExtra("phone"));
            passwordEdit.setText(intent.getStringExtra("password"));
            login();
        }
    }

    public void initViews() {
        inflater = getLayoutInflater();
        userDao = new UserDao(getApplicationContext());
        // Must load before the pre-fill, the arrow visibility check and the adapter, all of which
        // read users.
        users = userDao.findAllUsers();
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.right_text);
        loginButton = (Button) findViewById(R.id.register_btn);
        phoneEdit = (EditText) findViewById(R.id.phone_edt);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        accountArrow = (ImageView) findViewById(R.id.account_arrow);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        anchorView = findViewById(R.id.password_lay);
        registerButton = (Button) findViewById(R.id.register_button);
        clearView = (ImageView) findViewById(R.id.clear);
        phoneInputHelper = new KeyboardHelper(phoneEdit);

        // Index 0 of whatever order findAllUsers returns is used as the default account.
        if(users != null && users.size() > 0) {
            phoneEdit.setText(users.get(0).getMobile());
            passwordEdit.setText(users.get(0).getPassword());
        }

        // Pressing delete in the phone field clears the password, so a saved password is not kept
        // next to an edited number. Returning false lets the key event go on to delete the
        // character as usual.
        phoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DEL) {
                    passwordEdit.setText("");
                }
                return false;
            }
        });

        titleView.setText("登录");
        rightText.setVisibility(View.GONE);
        // The arrow is hidden when there are zero or one saved accounts, since the only one is
        // already pre-filled.
        if(users == null || users.size() <= 1) {
            accountArrow.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        forgotPasswordView.setOnClickListener(clickListener);
        accountArrow.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);

        // The list is built in code to serve as the popup's content. The 0x00FFFFFF color has zero
        // alpha, so the list is transparent and the popup background shows through.
        accountList = new ListView(getApplicationContext());
        accountList.setDividerHeight(0);
        accountList.setFadingEdgeLength(0);
        accountList.setBackgroundColor(0x00FFFFFF);
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(itemClickListener);

        // The session store is cleared whenever this screen is built, and the user_target and
        // bearer_token keys are removed by name.
        prefs.clearAll();
        prefs.remove("user_target");
        prefs.remove("bearer_token");

        //让光标闪到输入框末尾
        phoneEdit.setSelection(phoneEdit.getText().toString().length());
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.register_btn:
                    login();
                    break;
                case R.id.back_btn:
                    finish();
                    break;
                // right_text is hidden in initViews, but its id still routes to registration along
                // with the register button.
                case R.id.right_text:
                case R.id.register_button:
                    Intent intent = new Intent(getApplicationContext(), RegisterFirstActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_REGISTER);
                    break;
                case R.id.account_arrow:
                    if (users == null || users.size() == 0) {
                        ToastUtils.showShortToast("暂无已经登录过的账号");
                        break;
                    }
                    phoneInputHelper.hide();
                    // The popup is created on first use, when anchorView has been laid out and its
                    // width can be read, so the list matches the password row's width. Being
                    // focusable and outside-touchable, it closes on a tap outside and is reused on
                    // later opens.
                    if (accountPopup == null) {
                        accountPopup = new PopupWindow(accountList, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        accountPopup.setFocusable(true);
                        accountPopup.setOutsideTouchable(true);
                        accountPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.account_list_bg));
                        accountPopup.showAsDropDown(anchorView);
                    } else {
                        accountPopup.showAsDropDown(anchorView);
                    }
                    break;
                case R.id.forgot_password:
                   Intent i = new Intent(getApplicationContext(), FindPasswordActivity.class);
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies the chosen account's mobile and password into the fields. The bounds check skips
     * positions that are no longer in the list.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(users != null && users.size() > position) {
                phoneEdit.setText(users.get(position).getMobile());
                passwordEdit.setText(users.get(position).getPassword());
            }
            accountPopup.dismiss();
        }
    };

    /**
     * The account field accepts either a phone number or an ID card number. For example, "abc"
     * fails both checks and gets a toast. An empty password is rejected next. Only after both
     * checks pass is the button disabled and the request sent.
     */
    final void login() {
        mobile = phoneEdit.getText().toString();
        // Kept in a field because loginCallback later saves this password onto the returned User.
        password = passwordEdit.getText().toString();
        if (!StringUtils.isPhoneNumber(mobile) && !StringUtils.isValidIdCard(mobile)) {
            ToastUtils.showShortToast("手机号或身份证号格式不正确！");
            return;
        }
        if (password.length() == 0) {
            ToastUtils.showShortToast("密码不能为空！");
            return;
        }
        phoneInputHelper.hide();
        loginButton.setText("正在登录……");
        loginButton.setBackgroundResource(R.drawable.helpdesk_transfer_btn_disabled);
        // Taps are ignored while the login is pending; every failure branch in loginCallback
        // reattaches clickListener.
        loginButton.setOnClickListener(null);
        UserRequest.login(mobile, password, loginCallback);
    }

    /**
     * There are three outcomes. A non-200 code, or a missing "user" entry, restores the button and
     * stops. Success saves the user and then either opens MainActivity or, when the chat username
     * is empty, restores the button again.
     */
    public OnResult loginCallback = new OnResult() {
        @Override
        public void onResult(int code, String message, Map<String, Object> object) {
            if (code != 200) {
                ToastUtils.showShortToast(message + "!");
                loginButton.setText("登录");
                loginButton.setBackgroundResource(R.drawable.top_other_item_add_btn);
                loginButton.setOnClickListener(clickListener);
                return;
            } else if(object == null || object.get("user") == null) {
                ToastUtils.showShortToast("登录失败");
                loginButton.setText("登录");
                loginButton.setBackgroundResource(R.drawable.top_other_item_add_btn);
                loginButton.setOnClickListener(clickListener);
                return;

            }

            PreferenceHelper preferenceHelper = new PreferenceHelper(getApplicationContext());
            // The "user" entry must be a User instance, or this cast throws.
            User entity = (User) object.get("user");

            prefs.setUser(entity);
            Log.d("登录界面返回的", entity.getFull_percent()+","+entity.getFull_percent_int());
            // The password typed at login() time is stored so the saved account can pre-fill both
            // fields next time. user_id is copied from id on the next line.
            entity.setPassword(password);
            entity.setUser_id(entity.getId());

            preferenceHelper.putBoolean("IS_LOGEDIN", true);

            ImUserPrefs imPrefs = ImUserPrefs.getInstance(getApplicationContext());
            imPrefs.setToken(entity.get_token());
            imPrefs.setUserId(String.valueOf(entity.getId()));
            Log.d("写入PreferenceUtils", "UID:" + entity.getId());

            // An empty birthday string becomes "0", with the numeric birthday 0, before saving. A
            // null birthday is left as it is.
            if (entity.birthday != null && entity.birthday.length() == 0) {
                entity.birthday = "0";
                entity.setBirthdayL(0L);
            }
            // The user is saved, and the session and IM prefs are written, before the chat
            // username check. So an account without one is still stored even though the screen
            // stays open.
            userDao.saveUser(entity);
            if (StringUtils.isEmpty(entity.getHx_username())) {
                ToastUtils.showShortToast("聊天用户名不存在");
                loginButton.setText("登录");
                loginButton.setBackgroundResource(R.drawable.top_other_item_add_btn);
                loginButton.setOnClickListener(clickListener);
            } else {
                prefs.put("myhx_username", entity.getHx_username());
                // The is_from_login extra tells MainActivity it was opened by a fresh login; this
                // screen then finishes so Back does not return to it.
                mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainIntent.putExtra("is_from_login", true);
                startActivity(mainIntent);
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful return from registration closes this screen; any other result leaves
        // it open.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Rows use a holder kept in the view tag, so recycled views skip inflation and lookups.
     * getItem returns the position itself rather than a User.
     */
    BaseAdapter accountAdapter = new BaseAdapter() {
        @Override
        public View getView(final int position, View convertView, ViewGroup group) {
            UserListItemHolder holder;
            View v;
            if (convertView == null) {
                v = inflater.inflate(R.layout.account_item, null);
                holder = new UserListItemHolder();
                holder.avatarView = (SimpleDraweeView) v.findViewById(R.id.avatar);
                holder.titleView = (TextView) v.findViewById(R.id.account_name);
                holder.iconView = (ImageView) v.findViewById(R.id.icon);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (UserListItemHolder) v.getTag();
            }

            // Avatar paths are relative and are joined to CloudApplication.urlDomain. An empty
            // path shows the default image.
            if (!StringUtils.isEmpty(users.get(position).getAvatar())) {
                ImageLoader2.display(holder.avatarView, CloudApplication.urlDomain + users.get(position).getAvatar());
            } else {
                holder.avatarView.setImageResource(R.drawable.default_avatar);
            }

            holder.titleView.setText(users.get(position).getMobile());
            // Each cached listener captures its row index, so any view shown at that index reuses
            // it and deletes whatever user is currently at that index.
            if (deleteListeners.get(position + "") != null) {
                holder.iconView.setOnClickListener(deleteListeners.get(position + ""));
            } else {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(position);
                    }
                };
                deleteListeners.put(position + "", listener);
                holder.iconView.setOnClickListener(listener);
            }
            return v;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

    };

    /**
     * Removes the account from both storage and the in-memory list, then refreshes the popup. For
     * example, after deleting index 0 of three users, the other two move to indexes 0 and 1. The
     * cached listener for index 2 now fails the bounds check and does nothing.
     */
    public void delete(int position) {
        if (users != null && users.size() > position) {
            userDao.delete(users.get(position));
            users.remove(position);
            accountAdapter.notifyDataSetChanged();
        }
    }
}
