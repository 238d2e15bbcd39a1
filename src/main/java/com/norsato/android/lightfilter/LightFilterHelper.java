/*
 * Builds a fixed list of filter presets from raw resources and applies a preset to a bitmap in two
 * native passes, a plasma overlay first and then colour and vignette adjustments. The constructor
 * caches the list so that applyFilterAt can pick a preset by its position. buildCurveLut turns
 * sorted curve control points into a 256-entry lookup table by evaluating a natural cubic spline
 * whose second derivatives come from solveSplineSecondDerivatives.
 */
package com.norsato.android.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import beauty.plus.camera.R;

import java.util.ArrayList;

public class LightFilterHelper {

	/**
	 * Presets in the order createFilters adds them, so an index passed to applyFilterAt is a
	 * position in that order.
	 */
	ArrayList<LightFilter> filters;

	public LightFilterHelper(Context context) {
		filters = createFilters(context);
	}

	/**
	 * Each call loads every preset from its resource again; the constructor calls it once and
	 * keeps the result.
	 */
	public static ArrayList<LightFilter> createFilters(Context context) {
		ArrayList<LightFilter> filters = new ArrayList<LightFilter>();
		filters.add(LightFilter.fromResource(context, R.raw.autumn));
		filters.add(LightFilter.fromResource(context, R.raw.basic));
		filters.add(LightFilter.fromResource(context, R.raw.cp0));
		filters.add(LightFilter.fromResource(context, R.raw.basicgreen));
		filters.add(LightFilter.fromResource(context, R.raw.basicwarm));
		filters.add(LightFilter.fromResource(context, R.raw.bluehdr));
		filters.add(LightFilter.fromResource(context, R.raw.cporiginal));
		filters.add(LightFilter.fromResource(context, R.raw.pink));
		filters.add(LightFilter.fromResource(context, R.raw.retrox));
		filters.add(LightFilter.fromResource(context, R.raw.cfr));
		filters.add(LightFilter.fromResource(context, R.raw.darkhdr));
		filters.add(LightFilter.fromResource(context, R.raw.deneysel));
		filters.add(LightFilter.fromResource(context, R.raw.depblue));
		filters.add(LightFilter.fromResource(context, R.raw.dx));
		filters.add(LightFilter.fromResource(context, R.raw.bluehdr2));
		filters.add(LightFilter.fromResource(context, R.raw.cmylmz));
		filters.add(LightFilter.fromResource(context, R.raw.pink2));
		filters.add(LightFilter.fromResource(context, R.raw.elegant));
		filters.add(LightFilter.fromResource(context, R.raw.hdrsimple));
		filters.add(LightFilter.fromResource(context, R.raw.retro1));
		filters.add(LightFilter.fromResource(context, R.raw.greenx));
		filters.add(LightFilter.fromResource(context, R.raw.weirdo));
		filters.add(LightFilter.fromResource(context, R.raw.retrosepia));
		filters.add(LightFilter.fromResource(context, R.raw.gangam));
		filters.add(LightFilter.fromResource(context, R.raw.hhdrx));
		filters.add(LightFilter.fromResource(context, R.raw.interest));
		filters.add(LightFilter.fromResource(context, R.raw.nostalgic));
		filters.add(LightFilter.fromResource(context, R.raw.retro4));
		filters.add(LightFilter.fromResource(context, R.raw.vignette));
		filters.add(LightFilter.fromResource(context, R.raw.old1));
		filters.add(LightFilter.fromResource(context, R.raw.old2));
		filters.add(LightFilter.fromResource(context, R.raw.old3));
		filters.add(LightFilter.fromResource(context, R.raw.old4));
		filters.add(LightFilter.fromResource(context, R.raw.old5));
		filters.add(LightFilter.fromResource(context, R.raw.bw));
		filters.add(LightFilter.fromResource(context, R.raw.bw2));
		filters.add(LightFilter.fromResource(context, R.raw.bw3));
		filters.add(LightFilter.fromResource(context, R.raw.bw4));
		filters.add(LightFilter.fromResource(context, R.raw.bw5));
		filters.add(LightFilter.fromResource(context, R.raw.bw6));
		filters.add(LightFilter.fromResource(context, R.raw.bw8));
		filters.add(LightFilter.fromResource(context, R.raw.bw9));
		filters.add(LightFilter.fromResource(context, R.raw.bw10));
		filters.add(LightFilter.fromResource(context, R.raw.us1));
		filters.add(LightFilter.fromResource(context, R.raw.us2));
		filters.add(LightFilter.fromResource(context, R.raw.painty));
		filters.add(LightFilter.fromResource(context, R.raw.paint));
		filters.add(LightFilter.fromResource(context, R.raw.cartt));
		filters.add(LightFilter.fromResource(context, R.raw.acaip));
		return filters;
	}

	/**
	 * The index must be from 0 to 48, the 49 presets added by createFilters; any other value makes
	 * ArrayList.get throw IndexOutOfBoundsException.
	 */
	public void applyFilterAt(Bitmap bitmap, int index) {
		applyFilter(bitmap, filters.get(index));
	}

	/**
	 * The plasma pass runs before the adjustment pass, so the adjustments also act on the plasma
	 * overlay.
	 */
	static public void applyFilter(Bitmap bitmap, LightFilter filter) {
		renderPlasma2(bitmap, filter.plasmaMode, filter.plasmaColor, filter.plasmaScale, filter.plasmaOpacity,
			filter.plasmaBlendMode, filter.plasmaX, filter.plasmaY, filter.plasmaSeed);
		// The last four int arguments form a rectangle of bitmap size shifted by the preset
		// offset; for a 640x480 bitmap with offsets 10 and 5 it is left 10, top 5, right 650,
		// bottom 485.
		applyAdjustment(bitmap, filter.rgbCurve, filter.redCurve, filter.greenCurve, filter.blueCurve, filter.brightness,
			filter.contrast, filter.tintColor, filter.saturation, filter.exposure,
			filter.gamma, filter.hue, filter.temperature, filter.vignetteColor, filter.vignetteStrength, filter.vignetteSize,
			filter.vignetteFeather, filter.offsetX, filter.offsetY, bitmap.getWidth() + filter.offsetX,
			bitmap.getHeight() + filter.offsetY, filter.getIntensity());
	}

	static native void renderPlasma2(Bitmap bitmap, int plasmaMode, int plasmaColor, float plasmaScale,
		float plasmaOpacity, int plasmaBlendMode, float plasmaX, float plasmaY, int plasmaSeed);

	static native void applyAdjustment(Bitmap bitmap, int[] rgbCurve, int[] redCurve, int[] greenCurve,
		int[] blueCurve, int brightness, int contrast, int tintColor,
		float saturation, float exposure, float gamma, float hue, float temperature, int vignetteColor,
		float vignetteStrength, float vignetteSize, float vignetteFeather, int left, int top, int right,
		int bottom, float intensity);

	/**
	 * Control points must have strictly increasing x values, since each segment divides by its
	 * width, and curveLut needs at least 256 entries. With the points (0,0) and (255,255) both
	 * second derivatives are 0, so the segment loop writes curveLut[j] = j for j up to 254 and the
	 * tail fill writes 255 at index 255.
	 */
	public static void buildCurveLut(ControlPoint[] allCurvePoints, int[] curveLut) {
		double[] curveCalc = solveSplineSecondDerivatives(allCurvePoints);

		for (int i = 0; i < allCurvePoints.length - 1; i++) {
			ControlPoint first = allCurvePoints[i];
			ControlPoint second = allCurvePoints[i + 1];
			double newY = 0.0;
			double t = 0.0;
			double a = 0.0;
			double b = 0.0;
			int j = first.x;

			// Default for the edge
			if (i == 0 && first.x > 0) {
				for (j = 0; j < first.x; j++) {
					if (j < 256) {
						curveLut[j] = (int) (Math.round(first.y));
						if (curveLut[j] < 0)
							curveLut[j] = 0;
						if (curveLut[j] > 255)
							curveLut[j] = 255;
					}
				}
			}

			// The loop fills the half-open range [first.x, second.x), so each shared point is
			// written by the segment that starts at it.
			for (j = first.x; j < second.x; j++) {
				t = (double) (j - first.x) / (double) (second.x - first.x);
				a = 1.0 - t;
				b = t;
				double h = (double) (second.x - first.x);
				// This is the cubic spline formula: linear interpolation between the two points,
				// plus a correction weighted by the second derivatives at both ends of the
				// segment.
				newY = a * first.y + b * second.y
					+ h * h / 6.0 * ((a * a * a - a) * curveCalc[i] + (b * b * b - b) * curveCalc[i + 1]);
				// The j < 256 check keeps x values above 255 from writing past the table, and the
				// clamps keep outputs in 0..255.
				if (j < 256) {
					curveLut[j] = (int) Math.round(newY);
					if (curveLut[j] < 0)
						curveLut[j] = 0;
					if (curveLut[j] > 255)
						curveLut[j] = 255;
				}
			}

			// Only the last segment fills from its end point up to 255; this also writes second.x
			// itself, which the segment loop leaves out.
			if (i == allCurvePoints.length - 2 && second.x < 256) {
				for (j = second.x; j < 256; j++) {
					if (j < 256) {
						curveLut[j] = (int) (Math.round(second.y));
						if (curveLut[j] < 0)
							curveLut[j] = 0;
						if (curveLut[j] > 255)
							curveLut[j] = 255;
					}
				}
			}
		}
	}

	/**
	 * Solves the tridiagonal system for the spline's second derivatives, with both end values
	 * fixed at 0. The result has one value per control point, and at least one point is needed; a
	 * single point gives [0].
	 */
	public static double[] solveSplineSecondDerivatives(ControlPoint... controlPoints) {
		int n = controlPoints.length;
		// Each row stores only its three bands: column 0 is below the diagonal, column 1 is the
		// diagonal and column 2 is above it.
		double[][] mat = new double[n][3];
		double[] vec = new double[n];
		double[] result = new double[n];

		// Set up the bands matrix and solution vector
		mat[0][1] = 1.0;
		for (int i = 1; i < n - 1; i++) {
			mat[i][0] = (double) (controlPoints[i].x - controlPoints[i - 1].x) / 6.0;
			mat[i][1] = (double) (controlPoints[i + 1].x - controlPoints[i - 1].x) / 3.0;
			mat[i][2] = (double) (controlPoints[i + 1].x - controlPoints[i].x) / 6.0;
			// The right-hand side is the change in slope between the segment after point i and the
			// segment before it.
			vec[i] = (controlPoints[i + 1].y - controlPoints[i].y)
				/ (controlPoints[i + 1].x - controlPoints[i].x) - (controlPoints[i].y - controlPoints[i - 1].y)
				/ (controlPoints[i].x - controlPoints[i - 1].x);
		}
		mat[n - 1][1] = 1.0;

		// Forward elimination
		for (int i = 1; i < n; i++) {
			double temp = mat[i][0] / mat[i - 1][1];
			mat[i][1] = mat[i][1] - temp * mat[i - 1][2];
			mat[i][0] = 0;
			vec[i] = vec[i] - temp * vec[i - 1];
		}

		// Backward elimination
		for (int i = n - 2; i >= 0; --i) {
			double temp = mat[i][2] / mat[i + 1][1];
			mat[i][1] = mat[i][1] - temp * mat[i + 1][0];
			mat[i][2] = 0;
			vec[i] = vec[i] - temp * vec[i + 1];
		}

		// Only the diagonal is left, so each unknown is its right-hand side divided by its
		// diagonal entry.
		for (int i = 0; i < n; i++)
			result[i] = vec[i] / mat[i][1];

		return result;
	}
}
