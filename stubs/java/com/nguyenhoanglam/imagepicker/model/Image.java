package com.nguyenhoanglam.imagepicker.model;

/** Stand-in for the ImagePicker library's Image: the app only uses it as a list element type. */
public class Image {
}
