// Stand-in for libMouSenseAndroid, the maker's face tracker, which can't be had here: the native
// methods that MouSense calls, over Debian's OpenCV. The face is the largest bright region of a
// frame (grey level at or above the threshold that raw/classifier_config gives), an open mouth is
// a dark hole inside it, and the camera is the image file that MOUSENSE_CAMERA names.
#include <jni.h>

#include <algorithm>
#include <chrono>
#include <cstdlib>
#include <fstream>
#include <regex>
#include <sstream>
#include <string>
#include <thread>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>

namespace {

typedef std::chrono::steady_clock Clock;

struct Tracker {
    int cameraId, orientation, frameWidth, frameHeight, windowWidth, windowHeight;
    int threshold = 128;
    float sensitivity = 1;
    double clickSpeed = 0; // seconds the mouth stays open before the button goes down
    bool tracked = false, mouthOpen = false;
    float x = 0, y = 0, button = 0;
    Clock::time_point openedAt;
    cv::Mat mirror;
    std::string camera;
};

Tracker *tracker(jlong handle) { return reinterpret_cast<Tracker *>(handle); }

void process(Tracker *t, const cv::Mat &frame) {
    cv::Mat rgba, grey, mask;
    if (frame.channels() == 4)
        rgba = frame;
    else
        cv::cvtColor(frame, rgba, frame.channels() == 3 ? cv::COLOR_BGR2RGBA : cv::COLOR_GRAY2RGBA);
    cv::cvtColor(rgba, grey, cv::COLOR_RGBA2GRAY);
    cv::flip(rgba, t->mirror, 1);
    cv::threshold(grey, mask, t->threshold - 1, 255, cv::THRESH_BINARY);

    std::vector<std::vector<cv::Point>> contours;
    std::vector<cv::Vec4i> hierarchy;
    cv::findContours(mask, contours, hierarchy, cv::RETR_CCOMP, cv::CHAIN_APPROX_SIMPLE);
    int face = -1;
    double faceArea = 0;
    for (size_t i = 0; i < contours.size(); ++i) {
        const double area = cv::contourArea(contours[i]);
        if (hierarchy[i][3] < 0 && area > faceArea) {
            face = (int) i;
            faceArea = area;
        }
    }
    t->tracked = face >= 0;
    const bool wasOpen = t->mouthOpen;
    t->mouthOpen = t->tracked && hierarchy[face][2] >= 0;
    if (t->tracked) {
        const cv::Moments m = cv::moments(contours[face]);
        // mirrored left to right, as a front camera sees the user, and scaled to the window
        const float fx = (float) ((frame.cols - m.m10 / m.m00) / frame.cols * t->windowWidth);
        const float fy = (float) (m.m01 / m.m00 / frame.rows * t->windowHeight);
        const float cx = t->windowWidth / 2.0f, cy = t->windowHeight / 2.0f;
        t->x = std::min(std::max(cx + (fx - cx) * t->sensitivity, 0.0f), (float) t->windowWidth - 1);
        t->y = std::min(std::max(cy + (fy - cy) * t->sensitivity, 0.0f), (float) t->windowHeight - 1);
    }
    if (t->mouthOpen && !wasOpen)
        t->openedAt = Clock::now();
    const double openFor = std::chrono::duration<double>(Clock::now() - t->openedAt).count();
    t->button = t->mouthOpen && openFor >= t->clickSpeed ? 1.0f : 0.0f;
}

} // namespace

#define NATIVE(type, name) extern "C" JNIEXPORT type JNICALL Java_com_torvalin_nipg_headmouse_android_MouSense_##name

NATIVE(jlong, constructNative)(JNIEnv *env, jclass, jstring configFile, jint cameraId, jint orientation,
                               jint frameWidth, jint frameHeight, jint screenWidth, jint screenHeight) {
    const char *path = env->GetStringUTFChars(configFile, nullptr);
    std::ifstream in(path);
    env->ReleaseStringUTFChars(configFile, path);
    if (!in)
        return 0;
    std::stringstream config;
    config << in.rdbuf();
    Tracker *t = new Tracker{cameraId, orientation, frameWidth, frameHeight, screenWidth, screenHeight};
    std::smatch threshold;
    const std::string text = config.str();
    if (std::regex_search(text, threshold, std::regex("<threshold>\\s*(\\d+)\\s*</threshold>")))
        t->threshold = std::stoi(threshold[1]);
    return reinterpret_cast<jlong>(t);
}

NATIVE(void, releaseNative)(JNIEnv *, jclass, jlong handle) { delete tracker(handle); }

NATIVE(void, processImageNative)(JNIEnv *, jclass, jlong handle, jlong image) {
    process(tracker(handle), *reinterpret_cast<cv::Mat *>(image));
}

NATIVE(jboolean, openCameraNative)(JNIEnv *, jclass, jlong handle) {
    const char *camera = std::getenv("MOUSENSE_CAMERA");
    if (camera == nullptr || cv::imread(camera).empty())
        return JNI_FALSE;
    tracker(handle)->camera = camera;
    return JNI_TRUE;
}

NATIVE(void, releaseCameraNative)(JNIEnv *, jclass, jlong handle) { tracker(handle)->camera.clear(); }

// The next camera frame: the file is read again, about 30 times a second as a camera delivers.
// A frame that can't be read (say, while it is being rewritten) leaves the state as it was.
NATIVE(void, updateStateNative)(JNIEnv *, jclass, jlong handle, jint) {
    Tracker *t = tracker(handle);
    std::this_thread::sleep_for(std::chrono::milliseconds(33));
    const cv::Mat frame = cv::imread(t->camera);
    if (!frame.empty())
        process(t, frame);
}

NATIVE(jboolean, isTrackedNative)(JNIEnv *, jclass, jlong handle) { return tracker(handle)->tracked; }

NATIVE(jfloat, getCursorPositionXNative)(JNIEnv *, jclass, jlong handle) { return tracker(handle)->x; }

NATIVE(jfloat, getCursorPositionYNative)(JNIEnv *, jclass, jlong handle) { return tracker(handle)->y; }

NATIVE(jfloat, getButtonStateNative)(JNIEnv *, jclass, jlong handle) { return tracker(handle)->button; }

NATIVE(jboolean, isMouthOpenNative)(JNIEnv *, jclass, jlong handle) { return tracker(handle)->mouthOpen; }

// A copy that the Java Mat wrapping it owns and frees; 0 before the first frame.
NATIVE(jlong, getMirrorImageNative)(JNIEnv *, jclass, jlong handle) {
    Tracker *t = tracker(handle);
    return t->mirror.empty() ? 0 : reinterpret_cast<jlong>(new cv::Mat(t->mirror.clone()));
}

NATIVE(void, setSensitivityNative)(JNIEnv *, jclass, jlong handle, jfloat sensitivity) {
    tracker(handle)->sensitivity = sensitivity;
}

NATIVE(void, setClickSpeedNative)(JNIEnv *, jclass, jlong handle, jdouble clickSpeed) {
    tracker(handle)->clickSpeed = clickSpeed;
}

NATIVE(void, setWindowSizeNative)(JNIEnv *, jclass, jlong handle, jint width, jint height) {
    tracker(handle)->windowWidth = width;
    tracker(handle)->windowHeight = height;
}
