/*
 * Flattens a three-level menu into a list of FlatNode rows. The menu is read from a cursor's
 * entries, where each enabled SelectionState gives a level-1 row. Its ChildNode items give level-2
 * rows, and each child's ItemData subItems give level-3 rows. The level-2 and level-3 rows go into
 * one children list in depth-first order. The result is stored in the public items field.
 */
package com.jalbemex.android.mbank.common;

import java.util.ArrayList;

public final class TreeFlattener {

	public ArrayList<FlatNode> items = null;

	/**
	 * A null menu or null entries returns early without replacing items, so an earlier result
	 * stays in place.
	 */
	public final void buildFlatList(ListCursor menu) {
		if (menu == null) {
			return;
		}

		if (menu.entries == null) {
			return;
		} else {
			items = new ArrayList<FlatNode>();
		}

		int itemIndex = 0;

		for (int i = 0; i < menu.entries.size(); i++) {

			// Disabled entries are skipped, and they do not consume an index.
			if (((SelectionState) menu.entries.get(i)).enabled) {

				FlatNode node = new FlatNode();
				node.item = new FlatItem();
				node.item.title = ((SelectionState) menu.entries.get(i)).entry.title;
				node.item.code = ((SelectionState) menu.entries.get(i)).entry.code;
				node.item.selected = ((SelectionState) menu.entries.get(i)).entry.active;
				node.item.kind = ((SelectionState) menu.entries.get(i)).entry.order;
				node.item.summary = ((SelectionState) menu.entries.get(i)).entry.summary;
				node.item.level = 1;
				// Counts only enabled entries, so the indexes of the top-level rows are 0, 1, 2
				// with no gaps.
				node.item.index = itemIndex++;

				if (((SelectionState) menu.entries.get(i)).items != null) {
					node.children = new ArrayList<FlatItem>();

					for (int j = 0; j < ((SelectionState) menu.entries.get(i)).items.size(); j++) {
						FlatItem flatJ = new FlatItem();

						flatJ.title = ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).item.title;
						flatJ.code = ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).item.code;
						flatJ.selected = ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).item.active;
						flatJ.kind = ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).item.order;
						flatJ.summary = ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).item.summary;
						flatJ.level = 2;
						// The index is a position within the parent, not within the flat list:
						// children A (with subItems a1, a2) and B give [A(level 2, index 0),
						// a1(3,0), a2(3,1), B(2,1)].
						flatJ.index = j;

						node.children.add(flatJ);

						if (((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).subItems != null) {

							for (int k = 0; k < ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).subItems.size(); k++) {
								FlatItem flatK = new FlatItem();

								flatK.title = ((ItemData) ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).subItems.get(k)).title;
								flatK.code = ((ItemData) ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).subItems.get(k)).code;
								flatK.selected = ((ItemData) ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).subItems.get(k)).active;
								flatK.kind = ((ItemData) ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).subItems.get(k)).order;
								flatK.summary = ((ItemData) ((ChildNode) ((SelectionState) menu.entries.get(i)).items.get(j)).subItems.get(k)).summary;
								flatK.level = 3;
								flatK.index = k;

								node.children.add(flatK);

							}
						}

					}
				}
				items.add(node);
			}

		}

	}

}
