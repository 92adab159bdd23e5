/*
 * Turns a numeric score string into a five-star display, filling the first N stars with
 * image_star_s and the rest with image_star_n. The string is parsed as a BigDecimal and rounded
 * half-up to a whole number, and that number picks one of six fixed star patterns.
 */
package com.welvatro.hm_xygg;

import android.widget.ImageView;

import java.math.BigDecimal;

public class ScoreUtil {

	public static void transScore(ImageView starImage1, ImageView starImage2,
			ImageView starImage3, ImageView starImage4, ImageView starImage5,
			String scroe) {
		BigDecimal bd = new BigDecimal(scroe);

		// Rounding is half-up, so "3.5" becomes 4 and shows four full stars, while "3.49" becomes
		// 3.
		bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
		// After setScale(0) the text has no fractional part, so parseInt reads it directly; a
		// value outside the int range throws NumberFormatException.
		int point = Integer.parseInt(bd.toString());
		// Any rounded value below 1, including "0.4" and negative scores, leaves all five stars
		// empty.
		if (point < 1) {
			starImage1.setImageResource(R.drawable.image_star_n);
			starImage2.setImageResource(R.drawable.image_star_n);
			starImage3.setImageResource(R.drawable.image_star_n);
			starImage4.setImageResource(R.drawable.image_star_n);
			starImage5.setImageResource(R.drawable.image_star_n);
		}else if (point < 2) {
			starImage1.setImageResource(R.drawable.image_star_s);
			starImage2.setImageResource(R.drawable.image_star_n);
			starImage3.setImageResource(R.drawable.image_star_n);
			starImage4.setImageResource(R.drawable.image_star_n);
			starImage5.setImageResource(R.drawable.image_star_n);
		}else if (point < 3) {
			starImage1.setImageResource(R.drawable.image_star_s);
			starImage2.setImageResource(R.drawable.image_star_s);
			starImage3.setImageResource(R.drawable.image_star_n);
			starImage4.setImageResource(R.drawable.image_star_n);
			starImage5.setImageResource(R.drawable.image_star_n);
		}else if (point < 4) {
			starImage1.setImageResource(R.drawable.image_star_s);
			starImage2.setImageResource(R.drawable.image_star_s);
			starImage3.setImageResource(R.drawable.image_star_s);
			starImage4.setImageResource(R.drawable.image_star_n);
			starImage5.setImageResource(R.drawable.image_star_n);
		}else if (point < 5) {
			starImage1.setImageResource(R.drawable.image_star_s);
			starImage2.setImageResource(R.drawable.image_star_s);
			starImage3.setImageResource(R.drawable.image_star_s);
			starImage4.setImageResource(R.drawable.image_star_s);
			starImage5.setImageResource(R.drawable.image_star_n);
		}else{
			starImage1.setImageResource(R.drawable.image_star_s);
			starImage2.setImageResource(R.drawable.image_star_s);
			starImage3.setImageResource(R.drawable.image_star_s);
			starImage4.setImageResource(R.drawable.image_star_s);
			starImage5.setImageResource(R.drawable.image_star_s);
		}
	}

}
