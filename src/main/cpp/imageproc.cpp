// Native library "imageproc" of hot.com.hotskin.imagepro.HotImgProc: the six skin measures and the
// contrast map, over OpenCV's cv::Mat.
//
// Every Get*Value(src, dst, flag) takes a cv::Mat* src (RGBA CV_8UC4, from Utils.bitmapToMat) and a
// cv::Mat* dst that it fills with the processed picture (same rows x cols, CV_8UC4 RGBA) marking what
// was found. It returns the trait's score 0-100, higher is better. The screen passes true for its live
// overlay and false for the report; both get the same measure.
//
// Each measure m gives the score 100 * m50 / (m50 + m): nothing found scores 100, m50 scores 50.
// Sizes scale with the picture (s = 1 at 480 lines).
#include <jni.h>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <cmath>
#include <vector>

using namespace cv;

namespace {

// Contrast map: a 256-entry table stretching values around mid-grey, used to show small differences
// (fine texture, tone deviation) in the processed pictures. Written once by CreateContrastMap, then
// only read. Identity until then.
unsigned char g_contrast[256];
struct ContrastInit { ContrastInit() { for (int i = 0; i < 256; i++) g_contrast[i] = (unsigned char)i; } } g_contrastInit;

Mat contrast(const Mat& g)
{
	Mat out;
	LUT(g, Mat(1, 256, CV_8U, g_contrast), out);
	return out;
}

int score(double m, double m50)
{
	return std::min(100, std::max(0, (int)std::lround(100.0 * m50 / (m50 + std::max(0.0, m)))));
}

double scale(const Mat& m) { return std::min(m.rows, m.cols) / 480.0; }

int odd(double v) { return std::max(3, (int)std::lround(v) | 1); }

// Robust local background of an 8-bit channel: median over about a quarter of the picture, smoothed,
// so that spots, patches and highlights smaller than that do not pull it.
Mat background(const Mat& g)
{
	Mat small, bg;
	resize(g, small, Size(std::max(1, g.cols / 8), std::max(1, g.rows / 8)), 0, 0, INTER_AREA);
	int k = odd(std::min(small.rows, small.cols) / 4.0);
	medianBlur(small, small, k);
	GaussianBlur(small, small, Size(), k / 3.0);
	resize(small, bg, g.size(), 0, 0, INTER_LINEAR);
	return bg;
}

// Blends colour into rgb where alpha (CV_32F, 0..1) is above 0.
void tint(Mat& rgb, const Mat& alpha, Vec3b colour)
{
	for (int y = 0; y < rgb.rows; y++) {
		Vec3b* p = rgb.ptr<Vec3b>(y);
		const float* a = alpha.ptr<float>(y);
		for (int x = 0; x < rgb.cols; x++)
			if (a[x] > 0)
				for (int c = 0; c < 3; c++)
					p[x][c] = saturate_cast<uchar>(p[x][c] * (1 - a[x]) + colour[c] * a[x]);
	}
}

void output(const Mat& rgb, jlong dst)
{
	cvtColor(rgb, *(Mat*)dst, COLOR_RGB2RGBA);
}

// Dark structures smaller than the kernel (black-hat of the slightly smoothed grey picture) above the
// threshold, as connected components.
int darkDetails(const Mat& gray, double s, int kernel, Mat& labels, Mat& stats)
{
	Mat g, depth, centroids;
	GaussianBlur(gray, g, Size(), 0.8 * s);
	morphologyEx(g, depth, MORPH_BLACKHAT, getStructuringElement(MORPH_ELLIPSE, Size(kernel, kernel)));
	return connectedComponentsWithStats(depth > 10, labels, stats, centroids, 8, CV_32S);
}

// The pixels whose component (labels, CV_32S) is kept, as a 0/255 mask.
Mat kept(const Mat& labels, const std::vector<uchar>& keep)
{
	Mat mask(labels.size(), CV_8U);
	for (int y = 0; y < labels.rows; y++) {
		const int* l = labels.ptr<int>(y);
		uchar* m = mask.ptr(y);
		for (int x = 0; x < labels.cols; x++) m[x] = keep[l[x]] ? 255 : 0;
	}
	return mask;
}

struct Pic {
	Mat rgb, gray, lab[3];
	double s;
	Pic(jlong src)
	{
		const Mat& m = *(Mat*)src;
		cvtColor(m, rgb, COLOR_RGBA2RGB);
		cvtColor(m, gray, COLOR_RGBA2GRAY);
		Mat lab3;
		cvtColor(rgb, lab3, COLOR_RGB2Lab);
		split(lab3, lab);
		s = scale(m);
	}
};

}

extern "C" {

JNIEXPORT void JNICALL Java_hot_com_hotskin_imagepro_HotImgProc_CreateContrastMap(JNIEnv*, jobject, jint n)
{
	for (int i = 0; i < 256; i++)
		g_contrast[i] = saturate_cast<uchar>(128 + (i - 128) * n / 100.0);
}

// Water/oil: shine. Specular highlights are brighter and whiter (less saturated) than the skin around
// them, or near-white outright. Measure: share of the picture that shines (50 at 8 %). Shine is
// painted blue.
JNIEXPORT jint JNICALL Java_hot_com_hotskin_imagepro_HotImgProc_GetWaterOilvalue(JNIEnv*, jobject, jlong src, jlong dst, jboolean)
{
	Pic p(src);
	Mat hsv, ch[3], g;
	cvtColor(p.rgb, hsv, COLOR_RGB2HSV);
	split(hsv, ch);
	GaussianBlur(p.gray, g, Size(), 1.5 * p.s);
	GaussianBlur(ch[1], ch[1], Size(), 1.5 * p.s);
	Mat excess, whiter;
	subtract(g, background(g), excess, noArray(), CV_32F);
	subtract(background(ch[1]), ch[1], whiter, noArray(), CV_32F);
	Mat shine = ((excess > 15) & (whiter > 10)) | ((ch[2] > 235) & (ch[1] < 40));
	double share = countNonZero(shine) / (double)shine.total();
	Mat alpha = max(excess, 15.0f) * (0.7 / 40);
	alpha = min(alpha, 0.7);
	alpha.setTo(0, ~shine);
	tint(p.rgb, alpha, Vec3b(40, 140, 255));
	output(p.rgb, dst);
	return score(share, 0.08);
}

// Texture: fine lines, i.e. thin elongated dark ridges. Measure: share of the picture on lines (50 at
// 2 %). The processed picture is the contrast-mapped fine detail with the lines in red.
JNIEXPORT jint JNICALL Java_hot_com_hotskin_imagepro_HotImgProc_GetTextureValue(JNIEnv*, jobject, jlong src, jlong dst, jboolean)
{
	Pic p(src);
	Mat labels, stats;
	int n = darkDetails(p.gray, p.s, odd(11 * p.s), labels, stats);
	std::vector<uchar> line(n, 0);
	double area = 0, minLen = 12 * p.s;
	for (int i = 1; i < n; i++) {
		int w = stats.at<int>(i, CC_STAT_WIDTH), h = stats.at<int>(i, CC_STAT_HEIGHT), a = stats.at<int>(i, CC_STAT_AREA);
		int len = std::max(w, h);
		if (len >= minLen && (len >= 3 * std::min(w, h) || a <= 0.35 * w * h)) {
			line[i] = 1;
			area += a;
		}
	}
	Mat blur, detail;
	GaussianBlur(p.gray, blur, Size(), 4 * p.s);
	addWeighted(p.gray, 1, blur, -1, 128, detail);
	Mat shown = contrast(detail);
	cvtColor(shown, p.rgb, COLOR_GRAY2RGB);
	p.rgb.setTo(Scalar(230, 30, 30), kept(labels, line));
	output(p.rgb, dst);
	return score(area / labels.total(), 0.02);
}

// Skin brightness: lightness (mean L*, full marks from 70) and evenness (spread of the smoothed L*
// around its large-scale shading, half marks at 8). The processed picture is a heat map of the tone's
// deviation from its mean, contrast-mapped, over the picture.
JNIEXPORT jint JNICALL Java_hot_com_hotskin_imagepro_HotImgProc_GetSkinBrightness(JNIEnv*, jobject, jlong src, jlong dst, jboolean)
{
	Pic p(src);
	Mat l, shading, dev;
	GaussianBlur(p.lab[0], l, Size(), 3 * p.s);
	resize(l, shading, Size(8, 6), 0, 0, INTER_AREA);
	resize(shading, shading, l.size(), 0, 0, INTER_LINEAR);
	subtract(l, shading, dev, noArray(), CV_32F);
	Scalar devMean, sd;
	meanStdDev(dev, devMean, sd);
	double lightness = mean(l)[0] * 100 / 255, spread = sd[0] * 100 / 255;
	double bright = std::min(1.0, std::max(0.0, (lightness - 35) / 35));
	double even = 1 / (1 + (spread / 8) * (spread / 8));
	Mat heat, colour;
	l.convertTo(heat, CV_8U, 2, 128 - 2 * mean(l)[0]);
	applyColorMap(contrast(heat), colour, COLORMAP_JET);
	cvtColor(colour, colour, COLOR_BGR2RGB);
	addWeighted(p.rgb, 0.5, colour, 0.5, 0, p.rgb);
	output(p.rgb, dst);
	return (int)std::lround(100 * (0.4 * bright + 0.6 * even));
}

// Yanzheng: redness. a* above the skin's own level (its median, at most 18) plus 4. Measure: mean
// excess a* over the picture (50 at 2.5). Red areas are tinted red by their excess.
JNIEXPORT jint JNICALL Java_hot_com_hotskin_imagepro_HotImgProc_GetYanzhengValue(JNIEnv*, jobject, jlong src, jlong dst, jboolean)
{
	Pic p(src);
	Mat a;
	GaussianBlur(p.lab[1], a, Size(), 2 * p.s);
	int hist[256] = {0};
	for (int y = 0; y < a.rows; y++)
		for (const uchar* v = a.ptr(y), *e = v + a.cols; v < e; v++) hist[*v]++;
	int median = 0;
	for (long c = 0; (c += hist[median]) < (long)a.total() / 2; median++);
	double ref = std::min(median - 128, 18) + 4;
	Mat excess;
	a.convertTo(excess, CV_32F, 1, -128 - ref);
	excess = max(excess, 0.0);
	double m = mean(excess)[0];
	Mat alpha = excess * (0.8 / 12);
	alpha = min(alpha, 0.8);
	tint(p.rgb, alpha, Vec3b(255, 0, 40));
	output(p.rgb, dst);
	return score(m, 2.5);
}

// Seban: dark spots, i.e. areas of medium size clearly darker than the skin around them in red light,
// where pigment absorbs and blood does not (so red patches are no spots). Thin lines and pores are
// opened away. Measure: share of the picture in spots (50 at 5 %). Spots are outlined in green.
JNIEXPORT jint JNICALL Java_hot_com_hotskin_imagepro_HotImgProc_GetSebanValue(JNIEnv*, jobject, jlong src, jlong dst, jboolean)
{
	Pic p(src);
	Mat r, depth;
	extractChannel(p.rgb, r, 0);
	GaussianBlur(r, r, Size(), 2 * p.s);
	subtract(background(r), r, depth, noArray(), CV_32F);
	Mat labels, stats, centroids, mask = depth > 12;
	morphologyEx(mask, mask, MORPH_OPEN, getStructuringElement(MORPH_ELLIPSE, Size(odd(11 * p.s), odd(11 * p.s))));
	int n = connectedComponentsWithStats(mask, labels, stats, centroids, 8, CV_32S);
	double minArea = 110 * p.s * p.s, area = 0;
	std::vector<uchar> spot(n, 0);
	for (int i = 1; i < n; i++)
		if (stats.at<int>(i, CC_STAT_AREA) >= minArea) {
			spot[i] = 255;
			area += stats.at<int>(i, CC_STAT_AREA);
		}
	std::vector<std::vector<Point>> contours;
	findContours(kept(labels, spot), contours, RETR_EXTERNAL, CHAIN_APPROX_SIMPLE);
	drawContours(p.rgb, contours, -1, Scalar(0, 230, 0), std::max(1, (int)std::lround(2 * p.s)));
	output(p.rgb, dst);
	return score(area / mask.total(), 0.05);
}

// Maokong: pores and blackheads, i.e. small, compact dark dots. Measure: share of the picture in pores
// (50 at 2 %). Each pore is circled in yellow.
JNIEXPORT jint JNICALL Java_hot_com_hotskin_imagepro_HotImgProc_GetMaokongValue(JNIEnv*, jobject, jlong src, jlong dst, jboolean)
{
	Pic p(src);
	Mat labels, stats;
	int n = darkDetails(p.gray, p.s, odd(13 * p.s), labels, stats);
	double area = 0, minArea = 4 * p.s * p.s, maxArea = 150 * p.s * p.s;
	for (int i = 1; i < n; i++) {
		int w = stats.at<int>(i, CC_STAT_WIDTH), h = stats.at<int>(i, CC_STAT_HEIGHT), a = stats.at<int>(i, CC_STAT_AREA);
		if (a >= minArea && a <= maxArea && std::max(w, h) <= 2 * std::min(w, h) + 2) {
			area += a;
			Point c(stats.at<int>(i, CC_STAT_LEFT) + w / 2, stats.at<int>(i, CC_STAT_TOP) + h / 2);
			circle(p.rgb, c, std::max(w, h) / 2 + 2, Scalar(255, 220, 0), 1, LINE_AA);
		}
	}
	output(p.rgb, dst);
	return score(area / labels.total(), 0.02);
}

}
