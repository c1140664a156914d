/*
 * Opens the branch map screen with an "ExchangeId" extra and checks what it shows against the
 * branch record in the FxServices data, split on "|". Field 1 plus field 0 in parentheses forms
 * the name, field 2 is the address, field 4 the phone number, and field 7 holds
 * "longitude,latitude" in E6 units for the marker. An id with no branch record must end in the
 * err_messg_01 alert.
 */
package com.jalbemex.android.mbank.fx.activity;

import static com.jalbemex.android.mbank.fx.activity.FxScreen.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.jalbemex.android.mbank.R;
import com.lordara.android.sfilter.core.HttpRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import bank.BankServer;

/**
 * The branch map, opened as a bank page's android.ExchangeMapView(id) opens it (extra "ExchangeId"), against
 * the stand-in's branch service and the Google Maps v1 stand-in.
 */
@RunWith(HttpRunner.class)
public class BranchMapScreenTest {

	/**
	 * The server runs for the whole class.
	 */
	@BeforeClass
	public static void startBank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stopBank() {
		BankServer.stop();
	}

	/**
	 * The id travels in a bare intent whose extras open merges into the screen's intent next to
	 * the host.
	 */
	static ExchangeMapViewActivity openBranch(String id) throws Exception {
		Intent extras = new Intent();
		extras.putExtra("ExchangeId", id);
		return open(ExchangeMapViewActivity.class, extras);
	}

	@Test
	public void mapShowsTheBranchAndItsMarkerWhereTheServiceSaysAndAnUnknownIdGivesTheMessage() throws Exception {
		ExchangeMapViewActivity map = openBranch("0217");
		// Stops waiting on either a loaded branch or an alert, so a failed load ends the wait
		// early instead of after the 20 s limit.
		await(() -> map.branchInfo2 != null || alert() != null);
		String[] branch = data().getProperty("branch.0217").split("\\|");
		assertEquals(branch[1] + " ( " + branch[0] + " )", text(map.bodyView, R.id.ExchangeMape_textview_name));
		// The address is split after mapview_text_breaking_count characters: the first line holds
		// that many characters and the second the rest, so together they give field 2 unchanged.
		int cut = map.getResources().getInteger(R.integer.mapview_text_breaking_count);
		assertEquals(branch[2], text(map.bodyView, R.id.ExchangeMape_textview_addr1) + text(map.bodyView, R.id.ExchangeMape_textview_addr2));
		assertEquals(branch[2].substring(0, cut), text(map.bodyView, R.id.ExchangeMape_textview_addr1));
		assertEquals(branch[4], text(map.bodyView, R.id.ExchangeMape_textview_tel));
		assertEquals("없음", text(map.bodyView, R.id.ExchangeMape_textview_atm));

		MapView view = (MapView) map.bodyView.findViewById(R.id.mapview);
		OverlayItem marker = ((MapItemOverlay) view.getOverlays().get(0)).getItem(0);
		// Field 7 lists longitude first, so coor[1] is checked against latitude and coor[0]
		// against longitude.
		String[] coor = branch[7].split(",");
		assertEquals(Integer.parseInt(coor[1]), marker.getPoint().getLatitudeE6());
		assertEquals(Integer.parseInt(coor[0]), marker.getPoint().getLongitudeE6());

		ExchangeMapViewActivity unknown = openBranch("9999");
		assertEquals(unknown.getString(R.string.err_messg_01), awaitAlert());
	}
}
