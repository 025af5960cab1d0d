/*
 * Converts colors between packed ARGB ints and a CAM16-style appearance description held in six
 * public float fields. fromInt runs sRGB through linearization, an XYZ matrix, a cone-space
 * matrix, per-channel adaptation and 0.42-power compression under ViewingConditions.DEFAULT, then
 * derives hue, lightness J and chroma. fromJch fills the same fields directly from J, chroma and
 * hue. viewedInVc reverses the pipeline under caller-supplied conditions and hands the resulting
 * X, Y, Z to XyzColors.toArgb. offsetPoint reuses the stored fields as offsets, scales and angles
 * for moving a 2D point.
 */
package color.cam;

import android.graphics.Color;

import colors.XyzColors;

public final class Cam16 {
    /**
     * Both factories store 1.7J/(0.007J+1) in brightness, and put the cosine and sine parts of a
     * log-compressed colorfulness at the hue angle in redGreen and yellowBlue, not the opponent
     * values a and b.
     */
    public float brightness;
    public float chroma;
    public float hue;
    public float lightness;
    public float redGreen;
    public float yellowBlue;

    public Cam16() {
    }

    public Cam16(float hue, float chroma, float lightness, float brightness, float redGreen, float yellowBlue) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.redGreen = redGreen;
        this.yellowBlue = yellowBlue;
    }

    public static Cam16 fromInt(int argb) {
        // Both factories use the fixed default conditions, while viewedInVc takes its conditions
        // as an argument.
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        float redF = CamUtils.linearized(Color.red(argb));
        float greenF = CamUtils.linearized(Color.green(argb));
        float blueF = CamUtils.linearized(Color.blue(argb));
        // Each linear channel scales one column of SRGB_TO_XYZ, and summing the three
        // contributions gives X, Y and Z.
        float redX = CamUtils.SRGB_TO_XYZ[0][0] * redF;
        float redY = CamUtils.SRGB_TO_XYZ[1][0] * redF;
        float redZ = CamUtils.SRGB_TO_XYZ[2][0] * redF;
        float greenX = CamUtils.SRGB_TO_XYZ[0][1] * greenF;
        float greenY = CamUtils.SRGB_TO_XYZ[1][1] * greenF;
        float greenZ = CamUtils.SRGB_TO_XYZ[2][1] * greenF;
        float blueX = CamUtils.SRGB_TO_XYZ[0][2] * blueF;
        float blueY = CamUtils.SRGB_TO_XYZ[1][2] * blueF;
        float blueZ = CamUtils.SRGB_TO_XYZ[2][2] * blueF;
        float x = redX + greenX + blueX;
        float y = redY + greenY + blueY;
        float z = redZ + greenZ + blueZ;
        float rL = (CamUtils.XYZ_TO_CAM16RGB[0][0] * x) + (CamUtils.XYZ_TO_CAM16RGB[0][1] * y) + (CamUtils.XYZ_TO_CAM16RGB[0][2] * z);
        float gL = (CamUtils.XYZ_TO_CAM16RGB[1][0] * x) + (CamUtils.XYZ_TO_CAM16RGB[1][1] * y) + (CamUtils.XYZ_TO_CAM16RGB[1][2] * z);
        float bL = (CamUtils.XYZ_TO_CAM16RGB[2][0] * x) + (CamUtils.XYZ_TO_CAM16RGB[2][1] * y) + (CamUtils.XYZ_TO_CAM16RGB[2][2] * z);
        // Per-channel adaptation; viewedInVc divides by the same rgbD entries to undo it.
        float rD = rL * viewingConditions.rgbD[0];
        float gD = gL * viewingConditions.rgbD[1];
        float bD = bL * viewingConditions.rgbD[2];
        // The 0.42 power is taken on the magnitude and the sign is restored afterwards, so
        // negative responses stay negative; 400·x/(x+27.13) keeps each result below 400 in
        // magnitude.
        float rAF = (float) Math.pow((viewingConditions.fl * Math.abs(rD)) / 100.0d, 0.42d);
        float gAF = (float) Math.pow((viewingConditions.fl * Math.abs(gD)) / 100.0d, 0.42d);
        float bAF = (float) Math.pow((viewingConditions.fl * Math.abs(bD)) / 100.0d, 0.42d);
        float rA = (Math.signum(rD) * 400.0f * rAF) / (rAF + 27.13f);
        float gA = (Math.signum(gD) * 400.0f * gAF) / (gAF + 27.13f);
        float bA = (Math.signum(bD) * 400.0f * bAF) / (bAF + 27.13f);
        float a = (float) (gA * -12.0d + rA * 11.0d + bA) / 11.0f;
        float b = (float) (rA + gA - bA * 2.0d) / 9.0f;
        float u = (((rA * 20.0f) + (20.0f * gA)) + (21.0f * bA)) / 20.0f;
        float p2 = (((rA * 40.0f) + (20.0f * gA)) + bA) / 20.0f;
        float atan2 = (float) Math.atan2(b, a);
        float atanDegrees = (atan2 * 180.0f) / 3.1415927f;
        // atan2 yields -180..180 degrees, so negative angles are shifted into 0..360; for example
        // -30 becomes 330.
        float hue = atanDegrees < 0.0f ? 360.0f + atanDegrees : atanDegrees >= 360.0f ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = (3.1415927f * hue) / 180.0f;
        float ac = viewingConditions.nbb * p2;
        float aw = viewingConditions.aw;
        float c = viewingConditions.c;
        // J is 100 times the ratio of the achromatic signal to the white's aw, raised to z·c; a
        // signal equal to aw gives J = 100.
        float j = (float) Math.pow(ac / aw, viewingConditions.z * c) * 100.0f;
        Math.sqrt(j / 100.0f);
        float awPlusFour = aw + 4.0f;
        // Hues below 20.14 are raised by 360 before the eccentricity cosine, so hue 10 is
        // evaluated as 370; the opponent magnitude sqrt(a²+b²) is scaled by that term and by nc
        // and ncb, then divided by u + 0.305.
        float t = (float) (Math.cos((hue < 20.14d ? 360.0f + hue : hue) * 3.141592653589793d / 180.0d + 2.0d) + 3.8d)
                * 0.25f * 3846.1538f * viewingConditions.nc * viewingConditions.ncb * (float) Math.sqrt(b * b + a * a) / (u + 0.305f);
        float alpha = (float) Math.pow(1.64d - Math.pow(0.29d, viewingConditions.n), 0.73d) * (float) Math.pow(t, 0.9d);
        // Chroma grows with alpha and with sqrt(J/100), so J = 0 gives zero chroma.
        float chroma = alpha * (float) Math.sqrt(j / 100.0d);
        float m = viewingConditions.flRoot * chroma;
        Math.sqrt(alpha * c / awPlusFour);
        float mstar = (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f;
        // J = 100 gives brightness 170/1.7 = 100; J = 50 gives 85/1.35, about 62.96.
        return new Cam16(hue, chroma, j, (1.7f * j) / ((0.007f * j) + 1.0f), mstar * ((float) Math.cos(hueRadians)), mstar * ((float) Math.sin(hueRadians)));
    }

    /**
     * Skips the RGB path: J, chroma and hue are stored as given, and the other three fields are
     * derived with the same formulas used at the end of fromInt.
     */
    public static Cam16 fromJch(float j, float chroma, float h) {
        ViewingConditions t = ViewingConditions.DEFAULT;
        float c = t.c;
        double jRatio = j / 100.0d;
        Math.sqrt(jRatio);
        float awPlusFour = t.aw + 4.0f;
        float m = t.flRoot * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(jRatio) * t.c / awPlusFour);
        float mstar = (float) Math.log(m * 0.0228d + 1.0d) * 43.85965f;
        double hRad = 3.1415927f * h / 180.0f;
        return new Cam16(h, chroma, j, (1.7f * j) / ((0.007f * j) + 1.0f), mstar * ((float) Math.cos(hRad)), mstar * ((float) Math.sin(hRad)));
    }

    public int viewedInVc(ViewingConditions viewingConditions) {
        // Zero chroma or lightness forces alpha to 0, which avoids dividing by sqrt(0); alpha 0
        // then makes t and gamma 0, leaving only the achromatic part.
        float alpha = (this.chroma == 0.0f || this.lightness == 0.0f) ? 0.0f : this.chroma / ((float) Math.sqrt(this.lightness / 100.0d));
        float t = (float) Math.pow(alpha / Math.pow(1.64d - Math.pow(0.29d, viewingConditions.n), 0.73d), 1.1111111111111112d);
        float hRad = (this.hue * 3.1415927f) / 180.0f;
        float eHue = ((float) (Math.cos(((double) hRad) + 2.0d) + 3.8d)) * 0.25f;
        // Inverts the J formula to recover the achromatic signal, and p2 then removes the nbb
        // factor.
        float ac = viewingConditions.aw * ((float) Math.pow(this.lightness / 100.0d, (1.0d / viewingConditions.c) / viewingConditions.z));
        float p1 = 3846.1538f * eHue * viewingConditions.nc * viewingConditions.ncb;
        float p2 = ac / viewingConditions.nbb;
        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);
        // gamma is the opponent magnitude solved back from t; a and b are its cosine and sine
        // parts at the stored hue.
        float gamma = (0.305f + p2) * 23.0f * t / (t * 108.0f * hSin + (11.0f * t * hCos + p1 * 23.0f));
        float a = hCos * gamma;
        float b = gamma * hSin;
        float rA = (((460.0f * p2) + (451.0f * a)) + (288.0f * b)) / 1403.0f;
        float gA = (((460.0f * p2) - (891.0f * a)) - (261.0f * b)) / 1403.0f;
        float bA = (((460.0f * p2) - (220.0f * a)) - (6300.0f * b)) / 1403.0f;
        // Reverses the 400·x/(x+27.13) compression; when a response exceeds 400 in magnitude the
        // quotient turns negative, and max clamps it to 0.
        float rCBase = (float) Math.max(0.0d, ((27.13d * Math.abs(rA)) / (400.0d - ((double) Math.abs(rA)))));
        // Raising to 1/0.42 undoes the forward power, and the sign of the response is restored.
        float rC = (Math.signum(rA) * (100.0f / viewingConditions.fl)) * ((float) Math.pow(rCBase, 2.380952380952381d));
        float gCBase = (float) Math.max(0.0d, ((27.13d * Math.abs(gA)) / (400.0d - ((double) Math.abs(gA)))));
        float gC = (Math.signum(gA) * (100.0f / viewingConditions.fl)) * ((float) Math.pow(gCBase, 2.380952380952381d));
        float bCBase = (float) Math.max(0.0d, ((27.13d * Math.abs(bA)) / (400.0d - ((double) Math.abs(bA)))));
        float b2 = Math.signum(bA) * (100.0f / viewingConditions.fl) * ((float) Math.pow(bCBase, 2.380952380952381d));
        // Dividing by rgbD undoes the adaptation before the CAM16RGB_TO_XYZ conversion.
        float rF = (rC / viewingConditions.rgbD[0]) * 1.0f;
        float gF = (gC / viewingConditions.rgbD[1]) * 1.0f;
        float bF = (b2 / viewingConditions.rgbD[2]) * 1.0f;
        return XyzColors.toArgb((CamUtils.CAM16RGB_TO_XYZ[0][0] * rF) + (CamUtils.CAM16RGB_TO_XYZ[0][1] * gF) + (CamUtils.CAM16RGB_TO_XYZ[0][2] * bF), (CamUtils.CAM16RGB_TO_XYZ[1][0] * rF) + (CamUtils.CAM16RGB_TO_XYZ[1][1] * gF) + (CamUtils.CAM16RGB_TO_XYZ[1][2] * bF), (CamUtils.CAM16RGB_TO_XYZ[2][0] * rF) + (CamUtils.CAM16RGB_TO_XYZ[2][1] * gF) + (CamUtils.CAM16RGB_TO_XYZ[2][2] * bF));
    }

    /**
     * Overwrites point[0] and point[1] in place. It adds lightness and brightness, adds hue·dx and
     * chroma·dy, and adds a term rotated by yellowBlue degrees and scaled by redGreen converted to
     * radians.
     */
    public void offsetPoint(float verticalValue, float verticalOffset, int widthScale, int heightScale, float[] point) {
        float pointX = point[0];
        float pointY = point[1];
        // Maps 0..1 inputs to -1..1: 0.75 gives 0.5 and 0.5 gives 0.
        float dx = (verticalValue - 0.5f) * 2.0f;
        float dy = (verticalOffset - 0.5f) * 2.0f;
        float xStart = pointX + this.lightness;
        float yStart = pointY + this.brightness;
        float xScaled = this.hue * dx + xStart;
        float yScaled = this.chroma * dy + yStart;
        float angle = (float) Math.toRadians(this.yellowBlue);
        float rotation = (float) Math.toRadians(this.redGreen);
        double angleD = angle;
        double xTerm = Math.sin(angleD) * (-widthScale * dx);
        double yTerm = heightScale * dy;
        float newX = (float) (xTerm - Math.cos(angleD) * yTerm) * rotation + xScaled;
        float newY = rotation * (float) (Math.cos(angleD) * (widthScale * dx) - Math.sin(angleD) * yTerm) + yScaled;
        point[0] = newX;
        point[1] = newY;
    }
}
