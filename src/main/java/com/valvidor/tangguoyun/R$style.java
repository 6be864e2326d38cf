package com.valvidor.tangguoyun;

/**
 * Integer resource IDs for styles, used wherever the platform expects a style reference, such as a
 * dialog theme or a window animation. Each value must match its entry in the packaged resource
 * table. Changing a number here without rebuilding resources makes lookups fail or resolve to a
 * different style. Names that differ only in case, like Dialog and dialog, are separate styles.
 */
public final class R$style {
	public static final int AnimBottom = 2131427328;
	public static final int AnimBottomAlpha = 2131427329;
	public static final int AnimFade = 2131427330;
	public static final int AnimFade2 = 2131427331;
	public static final int AnimHead = 2131427332;
	public static final int AnimTop = 2131427333;
	public static final int AnimTop2 = 2131427334;
	public static final int Anim_style = 2131427335;
	public static final int Anim_style2 = 2131427336;
	public static final int AppBaseTheme = 2131427337;
	public static final int AppTheme = 2131427338;
	public static final int Dialog = 2131427339;
	public static final int DialogStyleBottom = 2131427340;
	public static final int HeadScale = 2131427341;
	public static final int MyAlertDialog = 2131427342;
	public static final int MyDialogStyle = 2131427343;
	public static final int MyDialogStyleBottom = 2131427344;
	public static final int MyDialogStyleTop = 2131427345;
	public static final int NPWidget = 2131427346;
	public static final int NPWidget_Holo_Light_NumberPicker = 2131427347;
	public static final int NPWidget_Holo_NumberPicker = 2131427348;
	public static final int NPWidget_NumberPicker = 2131427349;
	public static final int Theme_AppStartLoad = 2131427350;
	public static final int bottom_line_edit_text_style = 2131427351;
	public static final int chat_content_date_style = 2131427352;
	public static final int chat_content_date_style2 = 2131427353;
	public static final int chat_text_date_style = 2131427354;
	public static final int chat_text_name_style = 2131427355;
	public static final int desc_text = 2131427356;
	public static final int devide_line_eee = 2131427357;
	public static final int dialog = 2131427358;
	public static final int food_class_checkbox = 2131427359;
	public static final int food_eattime_checkbox_style = 2131427360;
	public static final int horizontal_slide = 2131427361;
	public static final int my_blue_button = 2131427362;
	public static final int my_blue_round_button = 2131427363;
	public static final int my_green_button = 2131427364;
	public static final int my_light_blue_round_button = 2131427365;
	public static final int my_red_button = 2131427366;
	public static final int nornal_style = 2131427367;
}
