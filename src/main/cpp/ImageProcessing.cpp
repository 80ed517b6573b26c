// JNI image functions of PicturePreviewActivity: page corner detection, perspective crop and
// 90-degree turns, done with OpenCV. Bitmaps are read and made through android.graphics.Bitmap
// calls (getPixels, createBitmap, setPixels), so the same code runs on a device and under Robolectric.
#include <jni.h>
#include <algorithm>
#include <cmath>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

// Largest convex four-sided contour in a BGRA image, in its pixel coordinates; false if none.
static bool findPage(const cv::Mat &bgra, std::vector<cv::Point2f> &corners) {
    double scale = std::min(1.0, 600.0 / std::max(bgra.cols, bgra.rows));
    cv::Mat small, gray;
    cv::resize(bgra, small, cv::Size(), scale, scale, cv::INTER_AREA);
    cv::GaussianBlur(small, small, cv::Size(5, 5), 0);
    cv::cvtColor(small, gray, cv::COLOR_BGRA2GRAY);

    // Two edge maps: an Otsu threshold of the grey image (light page on darker ground) and Canny
    // edges of each colour channel (a coloured page edge can vanish in grey), closed over gaps.
    cv::Mat masks[2], channels[4], edges;
    cv::threshold(gray, masks[0], 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
    cv::split(small, channels);
    masks[1] = cv::Mat::zeros(gray.size(), CV_8U);
    for (int i = 0; i < 3; i++) {
        cv::Canny(channels[i], edges, 50, 150);
        masks[1] |= edges;
    }
    cv::morphologyEx(masks[1], masks[1], cv::MORPH_CLOSE,
                     cv::getStructuringElement(cv::MORPH_RECT, cv::Size(5, 5)));

    // A page covers at least a tenth of the picture; an outline of the whole frame is no find.
    double best = gray.total() * 0.1, most = gray.total() * 0.98;
    std::vector<cv::Point> bestQuad;
    for (cv::Mat &mask : masks) {
        std::vector<std::vector<cv::Point>> contours;
        cv::findContours(mask, contours, cv::RETR_LIST, cv::CHAIN_APPROX_SIMPLE);
        for (const auto &c : contours) {
            std::vector<cv::Point> quad;
            cv::approxPolyDP(c, quad, 0.02 * cv::arcLength(c, true), true);
            double area = std::fabs(cv::contourArea(quad));
            if (quad.size() == 4 && cv::isContourConvex(quad) && area > best && area < most) {
                best = area;
                bestQuad = quad;
            }
        }
    }
    if (bestQuad.empty()) return false;
    corners.clear();
    for (const cv::Point &p : bestQuad)
        corners.emplace_back((float) (p.x / scale), (float) (p.y / scale));
    return true;
}

// Warps the quadrilateral tl, tr, bl, br to a flat rectangle.
static cv::Mat warpPage(const cv::Mat &src, cv::Point2f tl, cv::Point2f tr, cv::Point2f bl, cv::Point2f br) {
    float w = std::max(cv::norm(tr - tl), cv::norm(br - bl));
    float h = std::max(cv::norm(bl - tl), cv::norm(br - tr));
    int iw = std::max(1, (int) std::lround(w)), ih = std::max(1, (int) std::lround(h));
    cv::Point2f from[] = {tl, tr, bl, br};
    cv::Point2f to[] = {{0, 0}, {(float) iw, 0}, {0, (float) ih}, {(float) iw, (float) ih}};
    cv::Mat out;
    cv::warpPerspective(src, out, cv::getPerspectiveTransform(from, to), cv::Size(iw, ih),
                        cv::INTER_LINEAR, cv::BORDER_REPLICATE);
    return out;
}

static cv::Mat turn(const cv::Mat &src, bool clockwise) {
    cv::Mat out;
    cv::rotate(src, out, clockwise ? cv::ROTATE_90_CLOCKWISE : cv::ROTATE_90_COUNTERCLOCKWISE);
    return out;
}

// ---- JNI glue. ARGB ints in native byte order are B, G, R, A bytes: a CV_8UC4 BGRA image. ----

static cv::Mat toMat(JNIEnv *env, jobject bitmap) {
    jclass cls = env->GetObjectClass(bitmap);
    jint w = env->CallIntMethod(bitmap, env->GetMethodID(cls, "getWidth", "()I"));
    jint h = env->CallIntMethod(bitmap, env->GetMethodID(cls, "getHeight", "()I"));
    if (env->ExceptionCheck() || w <= 0 || h <= 0) return cv::Mat();
    jintArray pixels = env->NewIntArray(w * h);
    if (pixels == nullptr) return cv::Mat();
    env->CallVoidMethod(bitmap, env->GetMethodID(cls, "getPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
    cv::Mat mat(h, w, CV_8UC4);
    if (!env->ExceptionCheck()) env->GetIntArrayRegion(pixels, 0, w * h, (jint *) mat.data);
    env->DeleteLocalRef(pixels);
    return env->ExceptionCheck() ? cv::Mat() : mat;
}

static jobject toBitmap(JNIEnv *env, const cv::Mat &src) {
    if (src.empty()) return nullptr;
    cv::Mat mat = src.isContinuous() ? src : src.clone();
    jint w = mat.cols, h = mat.rows;
    jclass bmpCls = env->FindClass("android/graphics/Bitmap");
    jclass cfgCls = env->FindClass("android/graphics/Bitmap$Config");
    if (bmpCls == nullptr || cfgCls == nullptr) return nullptr;
    jobject config = env->GetStaticObjectField(cfgCls,
            env->GetStaticFieldID(cfgCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bitmap = env->CallStaticObjectMethod(bmpCls, env->GetStaticMethodID(bmpCls, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), w, h, config);
    if (env->ExceptionCheck() || bitmap == nullptr) return nullptr;
    jintArray pixels = env->NewIntArray(w * h);
    if (pixels == nullptr) return nullptr;
    env->SetIntArrayRegion(pixels, 0, w * h, (const jint *) mat.data);
    env->CallVoidMethod(bitmap, env->GetMethodID(bmpCls, "setPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
    env->DeleteLocalRef(pixels);
    return env->ExceptionCheck() ? nullptr : bitmap;
}

extern "C" {

JNIEXPORT jfloatArray JNICALL
Java_com_evlera_cameraview_demo_PicturePreviewActivity_getPoints(JNIEnv *env, jobject, jobject bitmap) {
    cv::Mat mat = toMat(env, bitmap);
    if (mat.empty()) return nullptr;
    std::vector<cv::Point2f> c;
    if (!findPage(mat, c)) {
        float w = (float) mat.cols, h = (float) mat.rows;
        c = {{0, 0}, {w, 0}, {0, h}, {w, h}};
    }
    jfloat out[8];
    for (int i = 0; i < 4; i++) {
        out[i] = c[i].x;
        out[i + 4] = c[i].y;
    }
    jfloatArray result = env->NewFloatArray(8);
    if (result != nullptr) env->SetFloatArrayRegion(result, 0, 8, out);
    return result;
}

JNIEXPORT jobject JNICALL
Java_com_evlera_cameraview_demo_PicturePreviewActivity_getScannedBitmap(JNIEnv *env, jobject, jobject bitmap,
        jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3, jfloat x4, jfloat y4) {
    cv::Mat mat = toMat(env, bitmap);
    if (mat.empty()) return nullptr;
    return toBitmap(env, warpPage(mat, {x1, y1}, {x2, y2}, {x3, y3}, {x4, y4}));
}

JNIEXPORT jobject JNICALL
Java_com_evlera_cameraview_demo_PicturePreviewActivity_getFlipRightBitmap(JNIEnv *env, jobject, jobject bitmap) {
    cv::Mat mat = toMat(env, bitmap);
    return mat.empty() ? nullptr : toBitmap(env, turn(mat, true));
}

JNIEXPORT jobject JNICALL
Java_com_evlera_cameraview_demo_PicturePreviewActivity_getFlipLeftBitmap(JNIEnv *env, jobject, jobject bitmap) {
    cv::Mat mat = toMat(env, bitmap);
    return mat.empty() ? nullptr : toBitmap(env, turn(mat, false));
}

}
