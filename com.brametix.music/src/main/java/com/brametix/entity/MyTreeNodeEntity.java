package com.brametix.entity;

/**
 * A node of a virtual (non file system) folder tree.
 */
public class MyTreeNodeEntity extends AMEntity {
}
