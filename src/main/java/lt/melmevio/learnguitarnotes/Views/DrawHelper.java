/*
 * Builds LinearGradient shaders that run from the origin to a given end point, with CLAMP tiling
 * so pixels past either end keep that end's color. The shadow shaders share one gray, fully
 * transparent in COLOR_SHADOW_LIGHT and fully opaque in COLOR_SHADOW_DARK, and differ only in the
 * direction and shape of the ramp.
 */
package lt.melmevio.learnguitarnotes.Views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

public class DrawHelper {
	private static int COLOR_SHADOW_LIGHT=Color.argb(0, 60, 60, 60);
	private static int COLOR_SHADOW_DARK=Color.argb(255, 60, 60, 60);
	private static int[] SHADOW_COLOR_SYMM = new int[] { 
		COLOR_SHADOW_LIGHT, COLOR_SHADOW_DARK, COLOR_SHADOW_LIGHT };

	public static LinearGradient getFadeOutShader(float toX, float toY, int alpha, int red, int green, int blue){
		// The given alpha at both ends and zero at the midpoint, so the color fades out toward the
		// center of the span.
		int[] colorsArr = {
			Color.argb(alpha, red, green, blue),  
			Color.argb(0, red, green, blue), 
			Color.argb(alpha, red, green, blue) };
		return new LinearGradient(0, 0, toX, toY, colorsArr, null, Shader.TileMode.CLAMP);
	}
	
	public static LinearGradient getSymmShadowShader(float toX, float toY){
		return new LinearGradient(0, 0, toX, toY, SHADOW_COLOR_SYMM, null, Shader.TileMode.CLAMP);
	}
	public static LinearGradient getShadowDarkenShader(float toX, float toY){
		return new LinearGradient(0, 0, toX, toY, COLOR_SHADOW_LIGHT, COLOR_SHADOW_DARK, Shader.TileMode.CLAMP);
	}
	public static LinearGradient getShadowLightenShader(float toX, float toY){
		return new LinearGradient(0, 0, toX, toY, COLOR_SHADOW_DARK, COLOR_SHADOW_LIGHT, Shader.TileMode.CLAMP);
	}
}
