package com.privavo.cloud.util;

/**
 * SelectPicActivity under the name the food and profile screens start; they read the picked
 * path as "image_path".
 */
public class SelectPicNewActivity extends SelectPicActivity {
}
