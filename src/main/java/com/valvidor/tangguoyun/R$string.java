package com.valvidor.tangguoyun;

/**
 * Holds one int constant per string resource of the app's package. The values are Android resource
 * identifiers in the form 0xPPTTEEEE: the top byte 0x7f is the app's own package, the next byte
 * 0x0a is the type shared by every entry here, and the low 16 bits are the entry index. Pass a
 * value to Context.getString or Resources.getString to get the text. Because the fields are static
 * final ints with constant initialisers, Java copies each value into every class that reads it
 * when that class is compiled. A changed value here therefore reaches only callers compiled
 * against the new one.
 */
public final class R$string {
    /**
     * Entries are numbered from 0 in name order, compared by character code. Uppercase letters
     * (0x41 to 0x5A) sort before underscore (0x5F), and underscore sorts before lowercase letters
     * (0x61 to 0x7A). That is why this name gets index 0 and Network_error gets index 1.
     */
    public static final int Making_sure_your_location = 0x7f0a0000;
    public static final int Network_error = 0x7f0a0001;
    /**
     * Names starting with an underscore come after the uppercase names and before all lowercase
     * ones. So _feedback is index 2 and _net_error is index 3.
     */
    public static final int _feedback = 0x7f0a0002;
    public static final int _net_error = 0x7f0a0003;
    /**
     * The lowercase names start here at index 4. From this point each name is one higher than the
     * one before it, with no gaps.
     */
    public static final int a_daily_food = 0x7f0a0004;
    public static final int acra_mail_subject = 0x7f0a0005;
    public static final int action_settings = 0x7f0a0006;
    public static final int add_comment = 0x7f0a0007;
    /**
     * add_docotr and add_doctor are separate keys, so they have separate IDs (0x08 and 0x09). A
     * caller gets only the text of the key it names.
     */
    public static final int add_docotr = 0x7f0a0008;
    public static final int add_doctor = 0x7f0a0009;
    public static final int add_doctor_click = 0x7f0a000a;
    public static final int add_doctor_detail = 0x7f0a000b;
    public static final int add_doctor_intro = 0x7f0a000c;
    public static final int add_food = 0x7f0a000d;
    public static final int add_my_doctor = 0x7f0a000e;
    public static final int add_phone_consult = 0x7f0a000f;
    public static final int add_record_detail = 0x7f0a0010;
    public static final int add_sport = 0x7f0a0011;
    public static final int add_sport_record = 0x7f0a0012;
    /**
     * Worked example of the index field: 0x7f0a0013 has entry 0x0013, which is 19. That makes
     * app_name the 20th string in name order.
     */
    public static final int app_name = 0x7f0a0013;
    public static final int app_next = 0x7f0a0014;
    public static final int app_save = 0x7f0a0015;
    public static final int app_share_code = 0x7f0a0016;
    public static final int app_submit = 0x7f0a0017;
    public static final int app_test = 0x7f0a0018;
    public static final int app_yes = 0x7f0a0019;
    public static final int appoint_info = 0x7f0a001a;
    public static final int appoint_info_select = 0x7f0a001b;
    public static final int appoint_r_address = 0x7f0a001c;
    public static final int appoint_r_doctor = 0x7f0a001d;
    public static final int appoint_r_hospital = 0x7f0a001e;
    public static final int appoint_r_time = 0x7f0a001f;
    public static final int appoint_r_update = 0x7f0a0020;
    public static final int appoint_sucess = 0x7f0a0021;
    public static final int attach_file = 0x7f0a0022;
    public static final int attach_location = 0x7f0a0023;
    public static final int attach_picture = 0x7f0a0024;
    public static final int attach_smile = 0x7f0a0025;
    public static final int attach_take_pic = 0x7f0a0026;
    public static final int attach_voice_call = 0x7f0a0027;
    public static final int back = 0x7f0a0028;
    public static final int baidutieba = 0x7f0a0029;
    public static final int baidutieba_client_inavailable = 0x7f0a002a;
    public static final int bind_decice = 0x7f0a002b;
    public static final int blood_pressure = 0x7f0a002c;
    public static final int blood_pressure_unit = 0x7f0a002d;
    public static final int bluetooth = 0x7f0a002e;
    public static final int button_add = 0x7f0a002f;
    public static final int button_cancel = 0x7f0a0030;
    public static final int button_logout = 0x7f0a0031;
    public static final int button_pushtotalk = 0x7f0a0032;
    public static final int button_save = 0x7f0a0033;
    public static final int button_search = 0x7f0a0034;
    public static final int button_send = 0x7f0a0035;
    public static final int button_uploadlog = 0x7f0a0036;
    public static final int calori_unit = 0x7f0a0037;
    public static final int can_not_add_doctor = 0x7f0a0038;
    public static final int cancel = 0x7f0a0039;
    public static final int candy_share = 0x7f0a003a;
    public static final int chat_advice = 0x7f0a003b;
    public static final int chat_e_record = 0x7f0a003c;
    public static final int chat_glucose = 0x7f0a003d;
    public static final int chat_hbalc = 0x7f0a003e;
    public static final int chat_input_hint = 0x7f0a003f;
    public static final int chat_pressure = 0x7f0a0040;
    public static final int check_invite_code = 0x7f0a0041;
    public static final int check_update = 0x7f0a0042;
    public static final int circle_of_friends = 0x7f0a0043;
    public static final int clear_all_records = 0x7f0a0044;
    public static final int clear_msgs = 0x7f0a0045;
    public static final int clear_records = 0x7f0a0046;
    public static final int client_error = 0x7f0a0047;
    public static final int complete = 0x7f0a0048;
    public static final int confirm_forward_to = 0x7f0a0049;
    public static final int confirm_resend = 0x7f0a004a;
    public static final int connect_conflict = 0x7f0a004b;
    public static final int connect_failuer_toast = 0x7f0a004c;
    public static final int copy = 0x7f0a004d;
    public static final int copy_message = 0x7f0a004e;
    public static final int crash_text = 0x7f0a004f;
    /**
     * The cube_ptr_ names form one contiguous run, 0x50 to 0x58, only because they share a prefix
     * and so sort together. Nothing else in this class groups them.
     */
    public static final int cube_ptr_hours_ago = 0x7f0a0050;
    public static final int cube_ptr_last_update = 0x7f0a0051;
    public static final int cube_ptr_minutes_ago = 0x7f0a0052;
    public static final int cube_ptr_pull_down = 0x7f0a0053;
    public static final int cube_ptr_pull_down_to_refresh = 0x7f0a0054;
    public static final int cube_ptr_refresh_complete = 0x7f0a0055;
    public static final int cube_ptr_refreshing = 0x7f0a0056;
    public static final int cube_ptr_release_to_refresh = 0x7f0a0057;
    public static final int cube_ptr_seconds_ago = 0x7f0a0058;
    public static final int daliysign = 0x7f0a0059;
    public static final int day = 0x7f0a005a;
    public static final int del_sport_record = 0x7f0a005b;
    public static final int delete = 0x7f0a005c;
    public static final int delete_blood_pressure = 0x7f0a005d;
    public static final int delete_doctor = 0x7f0a005e;
    public static final int delete_family_member = 0x7f0a005f;
    public static final int delete_glucose = 0x7f0a0060;
    public static final int delete_message = 0x7f0a0061;
    public static final int delete_my_doctor = 0x7f0a0062;
    public static final int delete_record_detail = 0x7f0a0063;
    public static final int delete_report = 0x7f0a0064;
    public static final int delete_video = 0x7f0a0065;
    public static final int delete_voice = 0x7f0a0066;
    public static final int detail_add_doctor = 0x7f0a0067;
    public static final int detail_evaluate = 0x7f0a0068;
    public static final int detail_evaluate_nothing = 0x7f0a0069;
    public static final int detail_evaluate_replay = 0x7f0a006a;
    public static final int detail_evaluate_total = 0x7f0a006b;
    public static final int detail_info = 0x7f0a006c;
    public static final int detail_open = 0x7f0a006d;
    public static final int detail_service = 0x7f0a006e;
    public static final int detail_service_attitude = 0x7f0a006f;
    public static final int detail_service_level = 0x7f0a0070;
    public static final int detail_service_point = 0x7f0a0071;
    public static final int detail_service_speed = 0x7f0a0072;
    public static final int detail_visit_msg = 0x7f0a0073;
    public static final int dissolution_group_hint = 0x7f0a0074;
    public static final int doctor_test = 0x7f0a0075;
    public static final int doctor_test_tall = 0x7f0a0076;
    public static final int douban = 0x7f0a0077;
    public static final int dropbox = 0x7f0a0078;
    public static final int duty_hospital = 0x7f0a0079;
    public static final int duty_outpatient = 0x7f0a007a;
    public static final int duty_visit_info = 0x7f0a007b;
    public static final int edit_sport = 0x7f0a007c;
    public static final int email = 0x7f0a007d;
    public static final int equip_candytip = 0x7f0a007e;
    public static final int evaluate_service_attitude = 0x7f0a007f;
    public static final int evaluate_service_comment = 0x7f0a0080;
    public static final int evaluate_service_comment_hint = 0x7f0a0081;
    public static final int evaluate_service_level = 0x7f0a0082;
    public static final int evaluate_service_score = 0x7f0a0083;
    public static final int evaluate_service_speed = 0x7f0a0084;
    public static final int evaluate_service_submit = 0x7f0a0085;
    public static final int evaluate_service_submiting = 0x7f0a0086;
    public static final int evernote = 0x7f0a0087;
    public static final int exit_group = 0x7f0a0088;
    public static final int exit_group_hint = 0x7f0a0089;
    public static final int facebook = 0x7f0a008a;
    public static final int facebookmessenger = 0x7f0a008b;
    public static final int file = 0x7f0a008c;
    public static final int find_mypwd = 0x7f0a008d;
    public static final int finish = 0x7f0a008e;
    public static final int flickr = 0x7f0a008f;
    public static final int food_nodata = 0x7f0a0090;
    public static final int food_nodata1 = 0x7f0a0091;
    public static final int forward = 0x7f0a0092;
    public static final int foursquare = 0x7f0a0093;
    public static final int get_baseinfo = 0x7f0a0094;
    public static final int get_beat_percent = 0x7f0a0095;
    public static final int get_bind_device = 0x7f0a0096;
    public static final int get_blood_pressure_value = 0x7f0a0097;
    public static final int get_campaign_info = 0x7f0a0098;
    public static final int get_chat_msgs = 0x7f0a0099;
    public static final int get_checkreport = 0x7f0a009a;
    public static final int get_doctor_detail = 0x7f0a009b;
    public static final int get_doctor_dutys = 0x7f0a009c;
    public static final int get_doctors = 0x7f0a009d;
    public static final int get_doctors_team = 0x7f0a009e;
    public static final int get_dynamic_records = 0x7f0a009f;
    public static final int get_familys = 0x7f0a00a0;
    public static final int get_health_knowlege = 0x7f0a00a1;
    public static final int get_health_knowleges = 0x7f0a00a2;
    public static final int get_hx_info = 0x7f0a00a3;
    public static final int get_latest_glucose = 0x7f0a00a4;
    public static final int get_msg = 0x7f0a00a5;
    public static final int get_msg_list = 0x7f0a00a6;
    public static final int get_my_bp = 0x7f0a00a7;
    public static final int get_my_doctors = 0x7f0a00a8;
    public static final int get_my_glucose = 0x7f0a00a9;
    public static final int get_my_glucose_for_curve = 0x7f0a00aa;
    public static final int get_my_glucose_history = 0x7f0a00ab;
    public static final int get_my_target = 0x7f0a00ac;
    public static final int get_newHealth_knowleges = 0x7f0a00ad;
    public static final int get_patient_hx_username = 0x7f0a00ae;
    public static final int get_record_base = 0x7f0a00af;
    public static final int get_record_detail = 0x7f0a00b0;
    public static final int get_records = 0x7f0a00b1;
    public static final int get_resource = 0x7f0a00b2;
    public static final int get_section = 0x7f0a00b3;
    public static final int get_singleHealth_knowledge = 0x7f0a00b4;
    public static final int get_sport_type_list = 0x7f0a00b5;
    public static final int get_taskinfo = 0x7f0a00b6;
    public static final int get_tips = 0x7f0a00b7;
    public static final int get_tools_statistics = 0x7f0a00b8;
    public static final int get_v_msgs = 0x7f0a00b9;
    public static final int get_wiki_list = 0x7f0a00ba;
    public static final int gethxuserinfo = 0x7f0a00bb;
    public static final int glucose_unit = 0x7f0a00bc;
    public static final int google_plus_client_inavailable = 0x7f0a00bd;
    public static final int googleplus = 0x7f0a00be;
    public static final int had_add = 0x7f0a00bf;
    public static final int health_ele = 0x7f0a00c0;
    public static final int heart_jump = 0x7f0a00c1;
    public static final int heart_rate = 0x7f0a00c2;
    public static final int heart_rate_unit = 0x7f0a00c3;
    public static final int hello_world = 0x7f0a00c4;
    public static final int high_pressure = 0x7f0a00c5;
    public static final int history = 0x7f0a00c6;
    public static final int hour = 0x7f0a00c7;
    public static final int immediately_consult = 0x7f0a00c8;
    public static final int instagram = 0x7f0a00c9;
    public static final int instagram_client_inavailable = 0x7f0a00ca;
    public static final int instapager_email_or_password_incorrect = 0x7f0a00cb;
    public static final int instapager_login_html = 0x7f0a00cc;
    public static final int instapaper = 0x7f0a00cd;
    public static final int instapaper_email = 0x7f0a00ce;
    public static final int instapaper_login = 0x7f0a00cf;
    public static final int instapaper_logining = 0x7f0a00d0;
    public static final int instapaper_pwd = 0x7f0a00d1;
    public static final int is_processing = 0x7f0a00d2;
    public static final int kaixin = 0x7f0a00d3;
    public static final int kakaostory = 0x7f0a00d4;
    public static final int kakaostory_client_inavailable = 0x7f0a00d5;
    public static final int kakaotalk = 0x7f0a00d6;
    public static final int kakaotalk_client_inavailable = 0x7f0a00d7;
    public static final int km = 0x7f0a00d8;
    public static final int knowledge_of_sport = 0x7f0a00d9;
    public static final int laiwang = 0x7f0a00da;
    public static final int laiwang_client_inavailable = 0x7f0a00db;
    public static final int laiwangmoments = 0x7f0a00dc;
    public static final int line = 0x7f0a00dd;
    public static final int line_client_inavailable = 0x7f0a00de;
    public static final int linkedin = 0x7f0a00df;
    public static final int list_friends = 0x7f0a00e0;
    public static final int load_comment = 0x7f0a00e1;
    public static final int load_registrations = 0x7f0a00e2;
    public static final int location = 0x7f0a00e3;
    public static final int location_message = 0x7f0a00e4;
    public static final int location_prefix = 0x7f0a00e5;
    public static final int location_recv = 0x7f0a00e6;
    public static final int logout = 0x7f0a00e7;
    public static final int logout_hint = 0x7f0a00e8;
    public static final int low_pressure = 0x7f0a00e9;
    public static final int measure_time = 0x7f0a00ea;
    public static final int measure_time_format = 0x7f0a00eb;
    public static final int menu_doctor = 0x7f0a00ec;
    public static final int menu_message = 0x7f0a00ed;
    public static final int menu_mine = 0x7f0a00ee;
    public static final int menu_settings = 0x7f0a00ef;
    public static final int menu_tool = 0x7f0a00f0;
    public static final int mine_find_agree = 0x7f0a00f1;
    public static final int mine_find_agree_allcontent = 0x7f0a00f2;
    public static final int mine_find_agree_clsuse = 0x7f0a00f3;
    public static final int mine_find_phone = 0x7f0a00f4;
    public static final int mine_find_phone_hint = 0x7f0a00f5;
    public static final int mine_find_phone_info = 0x7f0a00f6;
    public static final int mine_login_info = 0x7f0a00f7;
    public static final int mine_login_login = 0x7f0a00f8;
    public static final int mine_login_phone_hint = 0x7f0a00f9;
    public static final int mine_login_pwd_hint = 0x7f0a00fa;
    public static final int mine_login_register = 0x7f0a00fb;
    public static final int mine_menu_case = 0x7f0a00fc;
    public static final int mine_menu_check = 0x7f0a00fd;
    public static final int mine_menu_clause = 0x7f0a00fe;
    /**
     * mine_menu_comment is entry 0x00ff, which is 255.
     */
    public static final int mine_menu_comment = 0x7f0a00ff;
    /**
     * The index carries past 0xff to 0x0100, which is 256, and the type byte 0x0a does not change.
     * The entry field is 16 bits wide, so it is not limited to 256 strings.
     */
    public static final int mine_menu_family = 0x7f0a0100;
    public static final int mine_menu_faq = 0x7f0a0101;
    public static final int mine_menu_feedback = 0x7f0a0102;
    public static final int mine_menu_modify_pwd = 0x7f0a0103;
    public static final int mine_menu_score = 0x7f0a0104;
    public static final int mine_menu_shift = 0x7f0a0105;
    public static final int mine_menu_target = 0x7f0a0106;
    public static final int mine_menu_task = 0x7f0a0107;
    public static final int mine_nickname = 0x7f0a0108;
    public static final int mine_phone = 0x7f0a0109;
    public static final int mine_progress = 0x7f0a010a;
    public static final int mine_progress0 = 0x7f0a010b;
    public static final int mine_register_code = 0x7f0a010c;
    public static final int mine_register_code_hint = 0x7f0a010d;
    public static final int mine_register_done = 0x7f0a010e;
    public static final int mine_register_send_code = 0x7f0a010f;
    public static final int mine_task_change_notice = 0x7f0a0110;
    public static final int mine_warning = 0x7f0a0111;
    public static final int mingdao = 0x7f0a0112;
    public static final int mingdao_share_content = 0x7f0a0113;
    public static final int minute = 0x7f0a0114;
    public static final int minute_unit = 0x7f0a0115;
    public static final int modify_glucose = 0x7f0a0116;
    public static final int modify_pwd = 0x7f0a0117;
    public static final int modify_registration = 0x7f0a0118;
    public static final int month = 0x7f0a0119;
    public static final int move_up_to_cancel = 0x7f0a011a;
    public static final int msg_appoint = 0x7f0a011b;
    public static final int msg_appoint_info = 0x7f0a011c;
    public static final int msg_delete = 0x7f0a011d;
    public static final int msg_delete_info = 0x7f0a011e;
    public static final int msg_evaluate = 0x7f0a011f;
    public static final int msg_evaluate_info = 0x7f0a0120;
    public static final int msg_send = 0x7f0a0121;
    public static final int msg_send_info = 0x7f0a0122;
    public static final int msg_tel = 0x7f0a0123;
    public static final int msg_tel_info = 0x7f0a0124;
    public static final int multi_share = 0x7f0a0125;
    public static final int my_feedback_hint = 0x7f0a0126;
    public static final int my_fm_code_send = 0x7f0a0127;
    public static final int my_fm_delete = 0x7f0a0128;
    public static final int my_fm_info = 0x7f0a0129;
    public static final int my_fm_no_user = 0x7f0a012a;
    public static final int my_fm_no_user_info = 0x7f0a012b;
    public static final int my_info_address = 0x7f0a012c;
    public static final int my_info_age = 0x7f0a012d;
    public static final int my_info_baseinfo = 0x7f0a012e;
    public static final int my_info_birth = 0x7f0a012f;
    public static final int my_info_check = 0x7f0a0130;
    public static final int my_info_code = 0x7f0a0131;
    public static final int my_info_height = 0x7f0a0132;
    public static final int my_info_identity = 0x7f0a0133;
    public static final int my_info_info = 0x7f0a0134;
    public static final int my_info_life = 0x7f0a0135;
    public static final int my_info_name = 0x7f0a0136;
    public static final int my_info_p = 0x7f0a0137;
    public static final int my_info_phone = 0x7f0a0138;
    public static final int my_info_portrait = 0x7f0a0139;
    public static final int my_info_report = 0x7f0a013a;
    public static final int my_info_sex = 0x7f0a013b;
    public static final int my_info_tishi = 0x7f0a013c;
    public static final int my_info_waistline = 0x7f0a013d;
    public static final int my_info_weight = 0x7f0a013e;
    public static final int my_qtjy = 0x7f0a013f;
    public static final int my_register_next = 0x7f0a0140;
    public static final int my_register_pwd = 0x7f0a0141;
    public static final int my_register_pwd_hint = 0x7f0a0142;
    public static final int my_register_pwd_re = 0x7f0a0143;
    public static final int my_register_pwd_re_hint = 0x7f0a0144;
    public static final int my_remarqs = 0x7f0a0145;
    public static final int my_target_aeh = 0x7f0a0146;
    public static final int my_target_ael = 0x7f0a0147;
    public static final int my_target_beh = 0x7f0a0148;
    public static final int my_target_bel = 0x7f0a0149;
    public static final int my_target_bsh = 0x7f0a014a;
    public static final int my_target_bsl = 0x7f0a014b;
    public static final int my_target_ch = 0x7f0a014c;
    public static final int my_target_cq = 0x7f0a014d;
    public static final int my_target_high = 0x7f0a014e;
    public static final int my_target_low = 0x7f0a014f;
    public static final int my_target_sq = 0x7f0a0150;
    public static final int my_target_ssy = 0x7f0a0151;
    public static final int my_target_szy = 0x7f0a0152;
    public static final int my_target_xl = 0x7f0a0153;
    public static final int my_update_pwd_forget = 0x7f0a0154;
    public static final int my_update_pwd_new = 0x7f0a0155;
    public static final int my_update_pwd_new_hint = 0x7f0a0156;
    public static final int my_update_pwd_old = 0x7f0a0157;
    public static final int my_update_pwd_old_hint = 0x7f0a0158;
    public static final int my_update_pwd_re = 0x7f0a0159;
    public static final int my_update_pwd_re_hint = 0x7f0a015a;
    public static final int my_update_score_buy = 0x7f0a015b;
    public static final int my_update_score_change = 0x7f0a015c;
    public static final int my_update_score_inro = 0x7f0a015d;
    public static final int my_xietangmubiao = 0x7f0a015e;
    public static final int my_xieyamubiao = 0x7f0a015f;
    public static final int my_ydjy = 0x7f0a0160;
    public static final int my_ysjy = 0x7f0a0161;
    public static final int name_hint = 0x7f0a0162;
    public static final int net_error = 0x7f0a0163;
    public static final int neteasemicroblog = 0x7f0a0164;
    public static final int network_isnot_available = 0x7f0a0165;
    public static final int network_unavailable = 0x7f0a0166;
    public static final int new_update_user = 0x7f0a0167;
    public static final int newer_guide = 0x7f0a0168;
    public static final int ok = 0x7f0a0169;
    public static final int pause = 0x7f0a016a;
    public static final int pedometer = 0x7f0a016b;
    public static final int picture = 0x7f0a016c;
    public static final int pinterest = 0x7f0a016d;
    public static final int pinterest_client_inavailable = 0x7f0a016e;
    public static final int please_check = 0x7f0a016f;
    public static final int pocket = 0x7f0a0170;
    public static final int prompt = 0x7f0a0171;
    /**
     * The pull_to_refresh_ names also sit together (0x172 to 0x180) only because of name order.
     * The _from_bottom_ and _header_ names fall inside the run by the same rule.
     */
    public static final int pull_to_refresh = 0x7f0a0172;
    public static final int pull_to_refresh_footer_hint_ready = 0x7f0a0173;
    public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0a0174;
    public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0a0175;
    public static final int pull_to_refresh_from_bottom_release_label = 0x7f0a0176;
    public static final int pull_to_refresh_header_hint_loading = 0x7f0a0177;
    public static final int pull_to_refresh_header_hint_normal = 0x7f0a0178;
    public static final int pull_to_refresh_header_hint_normal2 = 0x7f0a0179;
    public static final int pull_to_refresh_header_hint_ready = 0x7f0a017a;
    public static final int pull_to_refresh_header_last_time = 0x7f0a017b;
    public static final int pull_to_refresh_network_error = 0x7f0a017c;
    public static final int pull_to_refresh_no_more_data = 0x7f0a017d;
    public static final int pull_to_refresh_pull_label = 0x7f0a017e;
    public static final int pull_to_refresh_refreshing_label = 0x7f0a017f;
    public static final int pull_to_refresh_release_label = 0x7f0a0180;
    /**
     * The pushmsg_center_ entries stay together (0x181 to 0x186) because of name order. They do
     * not share a numeric base that callers could depend on.
     */
    public static final int pushmsg_center_load_more_ongoing_text = 0x7f0a0181;
    public static final int pushmsg_center_no_more_msg = 0x7f0a0182;
    public static final int pushmsg_center_pull_down_text = 0x7f0a0183;
    public static final int pushmsg_center_pull_down_update_time = 0x7f0a0184;
    public static final int pushmsg_center_pull_release_text = 0x7f0a0185;
    public static final int pushmsg_center_pull_up_text = 0x7f0a0186;
    public static final int qq = 0x7f0a0187;
    public static final int qq_client_inavailable = 0x7f0a0188;
    public static final int qzone = 0x7f0a0189;
    public static final int recoding_fail = 0x7f0a018a;
    public static final int recording_video = 0x7f0a018b;
    public static final int refreshing = 0x7f0a018c;
    public static final int registration = 0x7f0a018d;
    public static final int release_to_cancel = 0x7f0a018e;
    public static final int release_to_refresh = 0x7f0a018f;
    public static final int remarks_hint = 0x7f0a0190;
    public static final int renren = 0x7f0a0191;
    public static final int resend = 0x7f0a0192;
    public static final int ryoga = 0x7f0a0193;
    public static final int save = 0x7f0a0194;
    public static final int save_glucose = 0x7f0a0195;
    public static final int save_my_target = 0x7f0a0196;
    public static final int save_pressure = 0x7f0a0197;
    public static final int save_record_base = 0x7f0a0198;
    public static final int search_header = 0x7f0a0199;
    public static final int select_a_friend = 0x7f0a019a;
    public static final int select_contacts = 0x7f0a019b;
    public static final int select_input_hint = 0x7f0a019c;
    public static final int select_one_plat_at_least = 0x7f0a019d;
    public static final int select_type_default = 0x7f0a019e;
    public static final int select_type_evaluate = 0x7f0a019f;
    public static final int select_type_replay = 0x7f0a01a0;
    public static final int send_fail = 0x7f0a01a1;
    public static final int send_message = 0x7f0a01a2;
    public static final int send_msg = 0x7f0a01a3;
    public static final int send_sms = 0x7f0a01a4;
    public static final int server_team = 0x7f0a01a5;
    public static final int service_clause = 0x7f0a01a6;
    public static final int set_pedometer = 0x7f0a01a7;
    public static final int set_sport_target = 0x7f0a01a8;
    public static final int shake2share = 0x7f0a01a9;
    public static final int share = 0x7f0a01aa;
    public static final int share_canceled = 0x7f0a01ab;
    public static final int share_code = 0x7f0a01ac;
    public static final int share_completed = 0x7f0a01ad;
    public static final int share_failed = 0x7f0a01ae;
    public static final int share_to = 0x7f0a01af;
    public static final int share_to_baidutieba = 0x7f0a01b0;
    public static final int share_to_mingdao = 0x7f0a01b1;
    public static final int share_to_qq = 0x7f0a01b2;
    public static final int share_to_qzone = 0x7f0a01b3;
    public static final int share_to_qzone_default = 0x7f0a01b4;
    public static final int share_wiki = 0x7f0a01b5;
    public static final int sharing = 0x7f0a01b6;
    public static final int shortmessage = 0x7f0a01b7;
    public static final int sinaweibo = 0x7f0a01b8;
    public static final int sn_tip = 0x7f0a01b9;
    public static final int sohumicroblog = 0x7f0a01ba;
    public static final int sohusuishenkan = 0x7f0a01bb;
    public static final int sport = 0x7f0a01bc;
    public static final int sport_target = 0x7f0a01bd;
    public static final int sport_time_format = 0x7f0a01be;
    public static final int sport_type = 0x7f0a01bf;
    public static final int start = 0x7f0a01c0;
    public static final int step_counter_service_of_tang_guo_yun = 0x7f0a01c1;
    public static final int step_number = 0x7f0a01c2;
    public static final int step_unit = 0x7f0a01c3;
    public static final int sure = 0x7f0a01c4;
    public static final int tel_info = 0x7f0a01c5;
    public static final int tel_number = 0x7f0a01c6;
    public static final int tel_number_hint = 0x7f0a01c7;
    public static final int tel_pay_type = 0x7f0a01c8;
    public static final int tel_price = 0x7f0a01c9;
    public static final int tel_price_free = 0x7f0a01ca;
    public static final int tel_r_price = 0x7f0a01cb;
    public static final int tel_r_tel = 0x7f0a01cc;
    public static final int tel_r_time = 0x7f0a01cd;
    public static final int tel_state = 0x7f0a01ce;
    public static final int tel_submit = 0x7f0a01cf;
    public static final int tel_sucess = 0x7f0a01d0;
    public static final int tel_title = 0x7f0a01d1;
    public static final int temp_date = 0x7f0a01d2;
    public static final int temp_date1 = 0x7f0a01d3;
    public static final int temp_num = 0x7f0a01d4;
    public static final int tencentweibo = 0x7f0a01d5;
    public static final int testing_time_segment = 0x7f0a01d6;
    public static final int text_ack_msg = 0x7f0a01d7;
    public static final int text_delivered_msg = 0x7f0a01d8;
    public static final int title_activity_add_food = 0x7f0a01d9;
    public static final int title_activity_find_password2 = 0x7f0a01da;
    public static final int title_activity_food = 0x7f0a01db;
    public static final int title_activity_foods_list = 0x7f0a01dc;
    public static final int title_activity_medication = 0x7f0a01dd;
    public static final int title_activity_medication_webview = 0x7f0a01de;
    public static final int title_activity_pre_login = 0x7f0a01df;
    public static final int today = 0x7f0a01e0;
    public static final int tools_hk_find_hint = 0x7f0a01e1;
    public static final int tools_mc_base_info = 0x7f0a01e2;
    public static final int tools_mc_blood_type = 0x7f0a01e3;
    public static final int tools_mc_change_last = 0x7f0a01e4;
    public static final int tools_mc_check_report = 0x7f0a01e5;
    public static final int tools_mc_complication = 0x7f0a01e6;
    public static final int tools_mc_complications = 0x7f0a01e7;
    public static final int tools_mc_create_time = 0x7f0a01e8;
    public static final int tools_mc_delete = 0x7f0a01e9;
    public static final int tools_mc_diabetes_time = 0x7f0a01ea;
    public static final int tools_mc_diabetes_type = 0x7f0a01eb;
    public static final int tools_mc_exercise = 0x7f0a01ec;
    public static final int tools_mc_exercise_type = 0x7f0a01ed;
    public static final int tools_mc_family_medical_history = 0x7f0a01ee;
    public static final int tools_mc_smoke = 0x7f0a01ef;
    public static final int tools_mc_weight = 0x7f0a01f0;
    public static final int tools_mc_wine = 0x7f0a01f1;
    public static final int tools_mc_wine_type = 0x7f0a01f2;
    public static final int tools_md_ae = 0x7f0a01f3;
    public static final int tools_md_be = 0x7f0a01f4;
    public static final int tools_md_bs = 0x7f0a01f5;
    public static final int tools_md_date = 0x7f0a01f6;
    public static final int tools_md_equ = 0x7f0a01f7;
    public static final int tools_md_time = 0x7f0a01f8;
    public static final int tools_menu_case = 0x7f0a01f9;
    public static final int tools_menu_case_info = 0x7f0a01fa;
    public static final int tools_menu_data = 0x7f0a01fb;
    public static final int tools_menu_data_info = 0x7f0a01fc;
    public static final int tools_menu_food_info = 0x7f0a01fd;
    public static final int tools_menu_known = 0x7f0a01fe;
    public static final int tools_menu_known_info = 0x7f0a01ff;
    public static final int tools_menu_medication_info = 0x7f0a0200;
    public static final int tools_menu_step = 0x7f0a0201;
    public static final int tools_menu_step_info = 0x7f0a0202;
    public static final int tools_menu_xt = 0x7f0a0203;
    public static final int tools_menu_xt_info = 0x7f0a0204;
    public static final int tools_menu_xy = 0x7f0a0205;
    public static final int tools_menu_xy_info = 0x7f0a0206;
    public static final int tools_mg_connect = 0x7f0a0207;
    public static final int tools_mg_get_qr = 0x7f0a0208;
    public static final int tools_mg_input_glucose = 0x7f0a0209;
    public static final int tools_mg_input_qr = 0x7f0a020a;
    public static final int tools_mg_select = 0x7f0a020b;
    public static final int tools_mg_select_1 = 0x7f0a020c;
    public static final int tools_mg_select_2 = 0x7f0a020d;
    public static final int tools_mg_select_3 = 0x7f0a020e;
    public static final int tools_mg_select_4 = 0x7f0a020f;
    public static final int tools_mg_select_5 = 0x7f0a0210;
    public static final int tools_mg_select_candy = 0x7f0a0211;
    public static final int tools_mg_select_sannuo = 0x7f0a0212;
    public static final int tools_mg_target = 0x7f0a0213;
    public static final int tools_mg_target_ceshi = 0x7f0a0214;
    public static final int tools_mg_temp = 0x7f0a0215;
    public static final int tools_mg_temp_info = 0x7f0a0216;
    public static final int tools_mg_value = 0x7f0a0217;
    public static final int tools_mp_heart_rate = 0x7f0a0218;
    public static final int tools_mp_heart_rate2 = 0x7f0a0219;
    public static final int tools_mp_high = 0x7f0a021a;
    public static final int tools_mp_low = 0x7f0a021b;
    public static final int tools_mp_target_ceshi = 0x7f0a021c;
    public static final int tools_report_info = 0x7f0a021d;
    public static final int tools_report_title = 0x7f0a021e;
    public static final int top_add = 0x7f0a021f;
    public static final int top_history = 0x7f0a0220;
    public static final int top_my_doctor = 0x7f0a0221;
    public static final int top_visit_info = 0x7f0a0222;
    public static final int tumblr = 0x7f0a0223;
    public static final int twitter = 0x7f0a0224;
    public static final int unbind_decice = 0x7f0a0225;
    public static final int update_my_info = 0x7f0a0226;
    public static final int update_sport_record = 0x7f0a0227;
    public static final int update_user = 0x7f0a0228;
    public static final int upload_checkreport = 0x7f0a0229;
    public static final int use_login_button = 0x7f0a022a;
    public static final int user_card = 0x7f0a022b;
    public static final int user_login = 0x7f0a022c;
    public static final int user_register = 0x7f0a022d;
    public static final int video = 0x7f0a022e;
    public static final int vkontakte = 0x7f0a022f;
    public static final int voice = 0x7f0a0230;
    public static final int voice_call = 0x7f0a0231;
    public static final int website = 0x7f0a0232;
    public static final int wechat = 0x7f0a0233;
    public static final int wechat_client_inavailable = 0x7f0a0234;
    public static final int wechatfavorite = 0x7f0a0235;
    public static final int wechatmoments = 0x7f0a0236;
    public static final int weibo_oauth_regiseter = 0x7f0a0237;
    public static final int weibo_upload_content = 0x7f0a0238;
    public static final int whatsapp = 0x7f0a0239;
    public static final int whatsapp_client_inavailable = 0x7f0a023a;
    public static final int xsearch_loading = 0x7f0a023b;
    public static final int year = 0x7f0a023c;
    public static final int yixin = 0x7f0a023d;
    public static final int yixin_client_inavailable = 0x7f0a023e;
    public static final int yixinmoments = 0x7f0a023f;
    /**
     * This is the last and highest entry, 0x0240, which is 576. Indices 0 through 576 give 577
     * strings, one for each field above. A new name that sorts before an existing one would take
     * that one's number and push every later number up by one. For that reason, store a string's
     * name rather than its int value whenever the value must stay valid after the set of strings
     * changes.
     */
    public static final int youdao = 0x7f0a0240;

    /**
     * The class holds only static constants, so an instance carries no state. Code reads the
     * fields through the class name and never needs to construct one.
     */
    public R$string() {
    }
}
