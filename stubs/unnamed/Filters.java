// Stand-in for the GPU renderer's filters that ImageFragment builds: each passes frames on unchanged (no effect is rebuilt); CurveFilter reads its curve file.
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class FlipFilter extends BaseFilter { FlipFilter(int mode) { } }
class MosaicFilter extends BaseFilter { MosaicFilter(Context context, int tilesResId, PointF displaySize, PointF tileSize, int tileCount, boolean colorOn) { } }
class AtariFilter extends BaseFilter { AtariFilter() { } }
class KuwaharaFilter extends BaseFilter { KuwaharaFilter() { } }
class VignetteFilter extends BaseFilter { VignetteFilter(PointF center, float[] color, float start, float end) { } }
class TipsyFilter extends BaseFilter { TipsyFilter(PointF center) { } }
class GyreFilter extends BaseFilter { GyreFilter(PointF center, float radius, float angle) { } }
class AdornFilter extends BaseFilter { AdornFilter(float amount) { } }
class HazyFilter extends BaseFilter { HazyFilter(float a, float b, float c) { } }
class PeltFilter extends BaseFilter { PeltFilter(float a, float b) { } }
class SharpieFilter extends BaseFilter { SharpieFilter(float amount) { } }
class PencilFilter extends BaseFilter { PencilFilter() { } }
class PrinterFilter extends BaseFilter { PrinterFilter(float a, float b) { } }
class DotdotdotFilter extends BaseFilter { DotdotdotFilter(float a, float b) { } }
class SwatFilter extends BaseFilter { SwatFilter(float a, float b, float c) { } }
class PixellateFilter extends BaseFilter { PixellateFilter(float a, float b) { } }
class ZoomBlurFilter extends BaseFilter { ZoomBlurFilter(float size, PointF center) { } }
class BlurFilter extends BaseFilter { BlurFilter(float size, float angle) { } }
class SombreFilter extends BaseFilter { SombreFilter(int passes) { } }
class NippyFilter extends BaseFilter { NippyFilter(int passes) { } }
class DjinnFilter extends BaseFilter { DjinnFilter(int passes) { } }
class MordorFilter extends BaseFilter { MordorFilter(int passes) { } }
class DilationFilter extends BaseFilter { DilationFilter(int radius) { } }
class DaftFilter extends BaseFilter { DaftFilter(float a, float b, float c) { } }
class DaftStrongFilter extends BaseFilter { DaftStrongFilter(float amount) { } }
class DimensionFilter extends BaseFilter { DimensionFilter() { } }
class BilateralBlurFilter extends BaseFilter { BilateralBlurFilter(float amount) { } }
class UnsharpenFilter extends BaseFilter { UnsharpenFilter(float radius, float amount) { } }
class SharpenFilter extends BaseFilter { SharpenFilter(float amount) { } }
class BoxBlurFilter extends BaseFilter { BoxBlurFilter() { } }
class GhostFilter extends BaseFilter { GhostFilter(float amount) { } }
class HazardFilter extends BaseFilter { HazardFilter(float amount) { } }
class SepiaFilter extends BaseFilter { SepiaFilter() { } }
class HazeFilter extends BaseFilter { HazeFilter(float a, float b) { } }
class ZombieFilter extends BaseFilter { ZombieFilter(float[] a, float[] b) { } }
class ChromeFilter extends BaseFilter { ChromeFilter(float[] color, float amount) { } }
class ColorInvertFilter extends BaseFilter { ColorInvertFilter() { } }
class DuskFilter extends BaseFilter { DuskFilter(Context context) { } }
class BerryFilter extends BaseFilter { BerryFilter(Context context) { } }
class SummerFilter extends BaseFilter { SummerFilter(Context context) { } }
class LookupFilter extends BaseFilter { LookupFilter(Context context, int lookupResId) { } }
class HighlightsFilter extends BaseFilter { HighlightsFilter(float shadows, float highlights) { } }
class HarshFilter extends BaseFilter { HarshFilter(Point[] rgb, Point[] red, Point[] green, Point[] blue) { } }
class HueFilter extends BaseFilter { HueFilter(float hue) { } }
class BrightnessFilter extends BaseFilter { BrightnessFilter(float brightness) { } }
class TwilightFilter extends BaseFilter { TwilightFilter(float[] matrix, float amount) { } }
class ToneFilter extends BaseFilter { ToneFilter(float red, float green, float blue) { } }
class MonroeFilter extends BaseFilter { MonroeFilter() { } }
class ExposureFilter extends BaseFilter { ExposureFilter(float exposure) { } }
class ContrastFilter extends BaseFilter { ContrastFilter(float contrast) { } }
class SaturationFilter extends BaseFilter { SaturationFilter(float saturation) { } }
class BronzedFilter extends BaseFilter { BronzedFilter(float amount) { } }
class VividFilter extends BaseFilter { VividFilter(float a, float b, float c, float d, float e) { } }

// The curve file is plain text, one control point per line: "input output", each 0-255.
class CurveFilter extends BaseFilter {
    final List<Point> points = new ArrayList<Point>();

    void loadCurve(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2) {
                    points.add(new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
