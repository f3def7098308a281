/*
 * Draws an index with probability proportional to its weight, by scaling a uniform float by the
 * weight total and walking the running sum of the weights.
 */
package lt.melmevio.learnguitarnotes.Statistics;

import java.util.Random;

public class BiasedRandom
{
	private float biasSum; 
	private float[] biases;
	private static Random rnd = new Random();
	
	public void setBiases(float[] b)
	{
		biases = b;
		biasSum = 0f;
		for (int i = 0; i < biases.length; i++)
		{
			biasSum += biases[i];
		}
	}
	
	public int next()
	{
		float sum = rnd.nextFloat();
		sum *= biasSum;
		
		// With weights {0.1, 0, 0.9} and a draw of 0.5, the running sums are 0.1, 0.1 and 1.0, so
		// index 2 is returned; all-zero weights give index 0.
		float tmp = 0;
		for (int i = 0; i < biases.length; i++)
		{
			tmp += biases[i];
			if (sum <= tmp)
			{
				return i;
			}
		}
		assert(false);
		return 0;
	}
}
