package com.brametix.entity;

/**
 * An image file.
 */
public class ImageFileEntity extends MediaFileEntity {
}
