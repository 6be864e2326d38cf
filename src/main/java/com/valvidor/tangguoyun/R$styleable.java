package com.valvidor.tangguoyun;

/**
 * Attribute ID arrays for custom view styles. Each array comes with int constants that are
 * positions in that array, not resource IDs. A view reads its XML attributes by passing the array
 * to obtainStyledAttributes and then indexing the returned TypedArray with those constants.
 */
public final class R$styleable {
	/**
	 * The IDs are in ascending order, which attribute lookup relies on. exampleColor = 2 selects
	 * the third ID, 2130771971. Reordering the array without renumbering the constants reads the
	 * wrong attribute.
	 */
	public static final int[] FoodListViewAdapter = { 2130771969, 2130771970,
			2130771971, 2130771972 };
	public static final int FoodListViewAdapter_exampleColor = 2;
	public static final int FoodListViewAdapter_exampleDimension = 1;
	public static final int FoodListViewAdapter_exampleDrawable = 3;
	public static final int FoodListViewAdapter_exampleString = 0;
	/**
	 * There are 24 attributes, so the index constants below run from 0 to 23 with no gaps or
	 * repeats: fadeDuration is 0 and roundingBorderColor is 23.
	 */
	public static final int[] GenericDraweeView = { 2130771973, 2130771974,
			2130771975, 2130771976, 2130771977, 2130771978, 2130771979,
			2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
			2130771985, 2130771986, 2130771987, 2130771988, 2130771989,
			2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
			2130771995, 2130771996 };
	public static final int GenericDraweeView_actualImageScaleType = 11;
	public static final int GenericDraweeView_backgroundImage = 12;
	public static final int GenericDraweeView_fadeDuration = 0;
	public static final int GenericDraweeView_failureImage = 6;
	public static final int GenericDraweeView_failureImageScaleType = 7;
	public static final int GenericDraweeView_overlayImage = 13;
	public static final int GenericDraweeView_placeholderImage = 2;
	public static final int GenericDraweeView_placeholderImageScaleType = 3;
	public static final int GenericDraweeView_pressedStateOverlayImage = 14;
	public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
	public static final int GenericDraweeView_progressBarImage = 8;
	public static final int GenericDraweeView_progressBarImageScaleType = 9;
	public static final int GenericDraweeView_retryImage = 4;
	public static final int GenericDraweeView_retryImageScaleType = 5;
	public static final int GenericDraweeView_roundAsCircle = 15;
	public static final int GenericDraweeView_roundBottomLeft = 20;
	public static final int GenericDraweeView_roundBottomRight = 19;
	public static final int GenericDraweeView_roundTopLeft = 17;
	public static final int GenericDraweeView_roundTopRight = 18;
	public static final int GenericDraweeView_roundWithOverlayColor = 21;
	public static final int GenericDraweeView_roundedCornerRadius = 16;
	public static final int GenericDraweeView_roundingBorderColor = 23;
	public static final int GenericDraweeView_roundingBorderWidth = 22;
	public static final int GenericDraweeView_viewAspectRatio = 1;
	/**
	 * Ten entries, from solidColor at 0 to virtualButtonPressedDrawable at 9.
	 */
	public static final int[] NumberPicker = { 2130771997, 2130771998,
			2130771999, 2130772000, 2130772001, 2130772002, 2130772003,
			2130772004, 2130772005, 2130772006 };
	public static final int NumberPicker_internalLayout = 8;
	public static final int NumberPicker_internalMaxHeight = 5;
	public static final int NumberPicker_internalMaxWidth = 7;
	public static final int NumberPicker_internalMinHeight = 4;
	public static final int NumberPicker_internalMinWidth = 6;
	public static final int NumberPicker_selectionDivider = 1;
	public static final int NumberPicker_selectionDividerHeight = 2;
	public static final int NumberPicker_selectionDividersDistance = 3;
	public static final int NumberPicker_solidColor = 0;
	public static final int NumberPicker_virtualButtonPressedDrawable = 9;
	/**
	 * A single-attribute array, so its only valid index is 0.
	 */
	public static final int[] PtrClassicHeader = { 2130772007 };
	public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
	public static final int[] PtrFrameLayout = { 2130772008, 2130772009,
			2130772010, 2130772011, 2130772012, 2130772013, 2130772014,
			2130772015 };
	public static final int PtrFrameLayout_ptr_content = 1;
	public static final int PtrFrameLayout_ptr_duration_to_close = 4;
	public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
	public static final int PtrFrameLayout_ptr_header = 0;
	public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
	public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
	public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
	public static final int PtrFrameLayout_ptr_resistance = 2;
	/**
	 * Nineteen entries; the constants below cover 0 through 18.
	 */
	public static final int[] PullToRefresh = { 2130772016, 2130772017,
			2130772018, 2130772019, 2130772020, 2130772021, 2130772022,
			2130772023, 2130772024, 2130772025, 2130772026, 2130772027,
			2130772028, 2130772029, 2130772030, 2130772031, 2130772032,
			2130772033, 2130772034 };
	public static final int PullToRefresh_ptrAdapterViewBackground = 16;
	public static final int PullToRefresh_ptrAnimationStyle = 12;
	public static final int PullToRefresh_ptrDrawable = 6;
	public static final int PullToRefresh_ptrDrawableBottom = 18;
	public static final int PullToRefresh_ptrDrawableEnd = 8;
	public static final int PullToRefresh_ptrDrawableStart = 7;
	public static final int PullToRefresh_ptrDrawableTop = 17;
	public static final int PullToRefresh_ptrHeaderBackground = 1;
	public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
	public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
	public static final int PullToRefresh_ptrHeaderTextColor = 2;
	public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
	public static final int PullToRefresh_ptrMode = 4;
	public static final int PullToRefresh_ptrOverScroll = 9;
	public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
	public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
	public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
	public static final int PullToRefresh_ptrShowIndicator = 5;
	public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	public static final int[] RoundProgressBar = { 2130772035, 2130772036,
			2130772037, 2130772038, 2130772039, 2130772040, 2130772041,
			2130772042 };
	public static final int RoundProgressBar_max = 5;
	public static final int RoundProgressBar_roundColor = 0;
	public static final int RoundProgressBar_roundProgressColor = 1;
	public static final int RoundProgressBar_roundWidth = 2;
	public static final int RoundProgressBar_style = 7;
	public static final int RoundProgressBar_textColor = 3;
	public static final int RoundProgressBar_textIsDisplayable = 6;
	public static final int RoundProgressBar_textSize = 4;
	/**
	 * Platform attribute IDs (the smaller values) are mixed with two app-defined ones. Sorted
	 * order keeps the app attributes last, at indices 21 and 22.
	 */
	public static final int[] StickyListHeadersListView = { 16842879, 16842965,
			16842966, 16842967, 16842968, 16842969, 16842974, 16842976,
			16842987, 16843003, 16843004, 16843006, 16843008, 16843009,
			16843049, 16843050, 16843051, 16843302, 16843457, 16843573,
			16843685, 2130772043, 2130772044 };
	/**
	 * The android_ constants index the platform attributes in this array and are read the same way
	 * as the app-defined ones.
	 */
	public static final int StickyListHeadersListView_android_cacheColorHint = 13;
	public static final int StickyListHeadersListView_android_choiceMode = 16;
	public static final int StickyListHeadersListView_android_clipToPadding = 8;
	public static final int StickyListHeadersListView_android_divider = 14;
	public static final int StickyListHeadersListView_android_dividerHeight = 15;
	public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
	public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
	public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 19;
	public static final int StickyListHeadersListView_android_fastScrollEnabled = 17;
	public static final int StickyListHeadersListView_android_listSelector = 9;
	public static final int StickyListHeadersListView_android_overScrollMode = 18;
	public static final int StickyListHeadersListView_android_padding = 1;
	public static final int StickyListHeadersListView_android_paddingBottom = 5;
	public static final int StickyListHeadersListView_android_paddingLeft = 2;
	public static final int StickyListHeadersListView_android_paddingRight = 4;
	public static final int StickyListHeadersListView_android_paddingTop = 3;
	public static final int StickyListHeadersListView_android_requiresFadingEdge = 20;
	public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
	public static final int StickyListHeadersListView_android_scrollbars = 6;
	public static final int StickyListHeadersListView_android_scrollingCache = 11;
	public static final int StickyListHeadersListView_android_transcriptMode = 12;
	public static final int StickyListHeadersListView_hasStickyHeaders = 21;
	public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 22;
	/**
	 * Eight entries. The constants below map 0 through 7 one to one, and no index is shared by two
	 * names.
	 */
	public static final int[] m = { 2130772045, 2130772046, 2130772047,
			2130772048, 2130772049, 2130772050, 2130772051, 2130772052 };
	public static final int m_enable = 5;
	public static final int m_icon = 0;
	public static final int m_image = 4;
	public static final int m_info = 3;

	public static final int m_position = 7;
	public static final int m_select = 6;
	public static final int m_text = 2;
	public static final int m_title = 1;

}
