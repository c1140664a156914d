/*
 * Adds the menu item chosen in the settings list to the grid shown by the workspace, as a scaled
 * image tagged with the item's name. It first refuses a second copy by comparing each child's tag
 * with that name. It then places the image in the first slot whose flag in the cell's boolean
 * array is false. A short toast is shown when the item is already there or no slot is free.
 */
package com.jalbemex.android.mbank;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordara.android.dragndrop.CellLayout;

/**
 * MyMenu 설정화면 메뉴 추가 버튼 처리.
 *
 */
final class AddMenuClickListener implements View.OnClickListener {

	private MyMenuSettingView settingView;

	AddMenuClickListener(MyMenuSettingView view) {
		settingView = view;
	}

	public final void onClick(View v) {
		CellLayout cell = (CellLayout) settingView.workspace.getChildAt(settingView.workspace.a());

		Integer tag = (Integer) v.getTag();

		for (int i = 0; i < cell.getChildCount(); i++) {
			String _tag = (String)cell.getChildAt(i).getTag();

			if (_tag != null) {
				if (_tag.compareTo(settingView.menuItems.get(tag).name) == 0) {
					Toast.makeText(settingView.getApplicationContext(),
							"이미 추가된 메뉴입니다.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		boolean[] occupied = cell.a();

		int empty = -1;

		for (int i = 0; i < occupied.length; i++) {
			if (!occupied[i]) {
				empty = i;
				break;
			}
		}

		if (empty != -1) {
			int cellX = 0;
			int cellY = 0;

			if (empty != 0) {
				// Slots run row by row across three columns: slot 7 gives cellX 1 and cellY 2, and
				// slot 0 keeps both at 0.
				cellX = empty % 3;
				cellY = empty / 3;
			}

			Bitmap bmp = BitmapFactory.decodeResource(settingView.getResources(), settingView.menuItems.get(tag).count);
			bmp = Bitmap.createScaledBitmap(bmp, 101, 113, true);
			ImageView imageView = new ImageView(settingView);
			imageView.setImageBitmap(bmp);
			imageView.setTag(settingView.menuItems.get(tag).name);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			settingView.workspace.a(imageView, cellX, cellY);
		} else {
			Toast.makeText(settingView.getApplicationContext(),
					"메뉴를 추가할 자리가 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
