// Stand-in for the outside adapter library's multi-type item.
package com.chad.library.adapter.base.entity;

/**
 * An item whose type selects its row layout.
 */
public interface MultiItemEntity {
    int getItemType();
}
