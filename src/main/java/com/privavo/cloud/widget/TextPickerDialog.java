/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.privavo.cloud.widget;

public class TextPickerDialog {
}
