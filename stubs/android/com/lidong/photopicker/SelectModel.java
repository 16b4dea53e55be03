// Small working replacement for the photo picker library com.lidong.photopicker (served by no
// registry): single or multiple choice.
package com.lidong.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
