package com.brametix.entity;

/**
 * Root of the entities shown and passed between the parts.
 */
public abstract class AMEntity {
}
