package com.nguyenhoanglam.imagepicker.activity;

/** Stand-in for the ImagePicker library's ImagePicker: the app only declares a field of this type. */
public class ImagePicker {
}
