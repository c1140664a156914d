package com.jalbemex.android.mbank.common;

import java.util.ArrayList;

/**
 * Turns a ListCursor menu into one FlatNode per enabled top-level entry.
 */
public final class TreeFlattener {

	public ArrayList items = null;

	/**
	 * A null menu or null entries leaves items unchanged, including any earlier list; otherwise
	 * items is replaced with a new list.
	 */
	public final void buildFlatList(ListCursor menu) {
		if (menu == null) {
			return;
		}

		if (menu.entries == null) {
			return;
		} else {
			items = new ArrayList();
		}

		// Top-level indexes count only enabled entries, so they stay gap-free when entries are
		// skipped.
		int itemIndex = 0;

		for (int i = 0; i < menu.entries.size(); i++) {

			if (((MenuNode) menu.entries.get(i)).enabled) {

				FlatNode node = new FlatNode();
				node.item = new FlatItem();
				node.item.title = ((MenuNode) menu.entries.get(i)).item.title;
				node.item.code = ((MenuNode) menu.entries.get(i)).item.code;
				node.item.selected = ((MenuNode) menu.entries.get(i)).item.active;
				node.item.kind = ((MenuNode) menu.entries.get(i)).item.order;
				node.item.summary = ((MenuNode) menu.entries.get(i)).item.summary;
				node.item.level = 1;
				node.item.index = itemIndex++;

				if (((MenuNode) menu.entries.get(i)).children != null) {
					node.children = new ArrayList();

					for (int j = 0; j < ((MenuNode) menu.entries.get(i)).children.size(); j++) {
						FlatItem flatJ = new FlatItem();

						flatJ.title = ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).item.title;
						flatJ.code = ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).item.code;
						flatJ.selected = ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).item.active;
						flatJ.kind = ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).item.order;
						flatJ.summary = ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).item.summary;
						flatJ.level = 2;
						// Child and grandchild indexes restart at 0 under each parent, so level
						// and index together place a row.
						flatJ.index = j;

						node.children.add(flatJ);

						if (((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).subItems != null) {

							for (int k = 0; k < ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).subItems.size(); k++) {
								FlatItem flatK = new FlatItem();

								flatK.title = ((ItemData) ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).subItems.get(k)).title;
								flatK.code = ((ItemData) ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).subItems.get(k)).code;
								flatK.selected = ((ItemData) ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).subItems.get(k)).active;
								flatK.kind = ((ItemData) ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).subItems.get(k)).order;
								flatK.summary = ((ItemData) ((ChildNode) ((MenuNode) menu.entries.get(i)).children.get(j)).subItems.get(k)).summary;
								flatK.level = 3;
								flatK.index = k;

								// Grandchildren go into the same list right after their parent, in
								// depth-first order: child, its subitems, then the next child.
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
