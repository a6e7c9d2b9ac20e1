/*
 * Supplies the text a picker wheel shows for a list item.
 */
package com.welvodor.breader.usercenter.view.widget.pickview.model;

/**
 * An item a picker wheel shows by this text; other items show their toString().
 */
public interface IPickerViewData {
    String getPickerViewText();
}
