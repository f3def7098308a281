/*
 * Keeps a mean in which each add halves the weight of all earlier values, so the weight total
 * tends toward 2 and recent results dominate.
 */
package lt.melmevio.learnguitarnotes.Statistics;

public class DecayingMean
{
	private float sum;
	private float weights;

	public DecayingMean()
	{
		sum = 0;
		weights = 0;
	}

	public DecayingMean(float firstValue)
	{
		sum = firstValue;
		weights = 1;
	}

	public DecayingMean(float sum, float weights)
	{
		this.sum = sum;
		this.weights = weights;
	}

	public void add(float value)
	{
		// Starting from (0.5, 1), add(1) gives 1.25/1.5 ≈ 0.83 and a following add(0) gives
		// 0.625/1.75 ≈ 0.36; with no values the mean is 0/0, which is NaN.
		sum = sum / 2 + value;
		weights = weights / 2 + 1;
	}

	public float mean()
	{
		return sum / weights;
	}

	public float getSum()
	{
		return sum;
	}

	public float getWeights()
	{
		return weights;
	}
}
