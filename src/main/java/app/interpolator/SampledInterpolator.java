/*
 * Maps an input in 0..1 through a table of evenly spaced samples, blending linearly between the
 * two samples on either side of the input. Subclasses supply the table, and inputs outside the
 * range clamp to 0 or 1.
 */
package app.interpolator;

import android.view.animation.Interpolator;

/**
 * SampledInterpolator.java - Common base of sampled interpolators using linear interpolation
 * between the samples.
 *
 */
public abstract class SampledInterpolator implements Interpolator
{
	public final float[] values;
	public final float step;

	public SampledInterpolator(final float[] values)
	{
		this.values = values;
		step = 1.0f / (values.length - 1);
	}

	@Override
	public final float getInterpolation(final float input)
	{
		if (input >= 1.0f)
			return 1.0f;
		if (input <= 0.0f)
			return 0.0f;

		// With 5 samples the step is 0.25, so input 0.6 gives position 2 and weight 0.4. The min
		// keeps position + 1 inside the table.
		final int position = Math.min((int)(input * (values.length - 1)), (values.length - 2));

		final float quantizedBase = position * step;
		final float diff = input - quantizedBase;
		final float weight = diff / step;
		return values[position] + weight * (values[position + 1] - values[position]);
	}
}
