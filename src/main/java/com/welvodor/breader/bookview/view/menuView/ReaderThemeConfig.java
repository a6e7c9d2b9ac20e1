/*
 * Static reading-theme tables and getters that read the user's chosen values from PrefUtils,
 * falling back to fixed entries in these tables when nothing is stored.
 */
package com.welvodor.breader.bookview.view.menuView;

import android.graphics.Color;

import com.melrevia.common.util.PrefUtils;
import com.welvodor.breader.bookview.R;

public class ReaderThemeConfig {
	/* 行间距比例 */
	public static final float[] lineSpaceScales = { 0.8f, 0.5f, 0.3f };
	/* 字体大小 */
	public static int[] fontSizes = {16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40};

	/* 字体颜色 */
	public static final int[] fontColors = new int[]{
			0xFF3F3F3F,
			0xFF000000,
			0xFF543723,
			0xFF000000,
			0xFF000000,
			0xFF000000
	};

	/* 背景颜色 */
	public static final int[] backgroundColors = new int[]{
			0xFF0B0B0C,
			0xFFF7F7F7,
			0xFFF8E6C4,
			0xFFFBE1E1,
			0xFFD5E6C8,
			0xFFC4E9F2
	};

	/* 背景图片 */
	public static final int[] themeBackgrounds = new int[]{
			Color.WHITE,
			Color.WHITE,
			R.mipmap.reader_bg_one,
			Color.WHITE,
			Color.WHITE,
			Color.WHITE
	};

	/**
	 * 获取背景色
	 */
	public static int getBackgroundColor() {
		// With no stored colour the default is backgroundColors[2], 0xFFF8E6C4.
		return PrefUtils.getInt("KeyBgColor", backgroundColors[2]);
	}

	/**
	 * 获取主题背景
	 */
	public static int getThemeBackground() {
		// Night mode overrides any stored theme index and returns Color.WHITE.
		boolean isNightMode = PrefUtils.getBoolean("SettingThemeNight", false);
		if (isNightMode) {
			return Color.WHITE;
		}
		int index = PrefUtils.getInt("KeyThemeIndex", 2);
		// An index past the end falls back to entry 2, the R.mipmap.reader_bg_one resource id
		// rather than a colour; a stored index of 7 against six entries gives entry 2.
		if (index < themeBackgrounds.length) {
			return themeBackgrounds[index];
		} else {
			return themeBackgrounds[2];
		}
	}

	/**
	 * 获取字体颜色
	 */
	public static int getFontColor() {
		// With nothing stored the default is fontColors[1], 0xFF000000.
		return PrefUtils.getInt("KeyFontColor", fontColors[1]);
	}

	/**
	 * 获取字体大小
	 */
	public static float getFontSizeScale() {
		// The size is stored as an int and widened to float; with nothing stored it is
		// fontSizes[4], which is 24.
		return PrefUtils.getInt("KEY_FONT_SIZE_SCALE", fontSizes[4]);
	}

	/**
	 * 获取行间距比例
	 */
	public static float getLineSpaceScale() {
		// With nothing stored the default is lineSpaceScales[1], 0.5f.
		return PrefUtils.getFloat("KeyLineSpaceScale", lineSpaceScales[1]);
	}
}
