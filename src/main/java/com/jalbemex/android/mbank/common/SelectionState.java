package com.jalbemex.android.mbank.common;

import java.util.ArrayList;

/**
 * Plain mutable holder with no checks; -1 in an index field means no position yet.
 */
public final class SelectionState {
    public ItemData entry = null;           // 해당 엔트리
    public int selectedIndex  = -1;        // selected item의 위치
    public int lastIndex      = -1;
    public boolean enabled = true;
    public ArrayList<ChildNode> items = null;        // 선택가능한 항목들이다.
}
