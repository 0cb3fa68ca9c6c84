/*
 * Stand-in for the native license client library libcom_garrarix_bclm_BclmImpl64.so and the
 * license server behind it, neither of which can be had here. It implements the native methods
 * that com.garrarix.bclm.BclmAppl declares. The license server is not rebuilt: every request,
 * confirm and release is refused, always. Server ids are kept in a small table in memory.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define BCLM_OK              0
#define BCLM_NO_APPNAME      1
#define BCLM_REFUSED         2
#define BCLM_BAD_SERVER_ID   3

#define SERVER_IDS           64

static int      debug = 0;
static char     appName[256] = "";
static jlong    serverIds[SERVER_IDS];
static int      serverIdSet[SERVER_IDS];

/* Prints one trace line, of the call that fmt describes, while debug is on. */
static void trace(const char *fmt, ...)
{
    va_list args;

    if (!debug)
        return;
    printf("[%s] BclmAppl.", appName);
    va_start(args, fmt);
    vprintf(fmt, args);
    va_end(args);
    printf("\n");
    fflush(stdout);
} /* end of function trace */

/* Copies a Java string into buf, as UTF-8, cut to size. */
static const char *copyString(JNIEnv *env, jstring str, char *buf, size_t size)
{
    const char *s = (*env)->GetStringUTFChars(env, str, NULL);

    snprintf(buf, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, str, s);
    return buf;
} /* end of function copyString */

/* Puts text into the value field of a StringRef. */
static void setStringRef(JNIEnv *env, jobject ref, const char *text)
{
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, ref),
                                      "value", "Ljava/lang/String;");
    (*env)->SetObjectField(env, ref, fid, (*env)->NewStringUTF(env, text));
} /* end of function setStringRef */

JNIEXPORT void JNICALL
Java_com_garrarix_bclm_BclmAppl_setDebug(JNIEnv *env, jobject obj, jboolean on)
{
    debug = on ? 1 : 0;
    trace("setDebug(true)");
} /* end of function setDebug */

JNIEXPORT jint JNICALL
Java_com_garrarix_bclm_BclmAppl_BclmInit(JNIEnv *env, jobject obj, jstring name, jobject text)
{
    char buf[sizeof(appName)];

    copyString(env, name, buf, sizeof(buf));
    trace("BclmInit(\"%s\")", buf);
    if (buf[0] == '\0')
    {
        setStringRef(env, text, "no application name given");
        return BCLM_NO_APPNAME;
    }
    strcpy(appName, buf);
    return BCLM_OK;
} /* end of function BclmInit */

JNIEXPORT jint JNICALL
Java_com_garrarix_bclm_BclmAppl_BclmRequestLicense(JNIEnv *env, jobject obj, jlong productId,
        jstring userName, jstring desktopName, jobject licenseId, jobject confirmTime,
        jobject userType, jobject daysLeft)
{
    char user[256], desktop[256];

    trace("BclmRequestLicense(%lld, \"%s\", \"%s\")", (long long) productId,
          copyString(env, userName, user, sizeof(user)),
          copyString(env, desktopName, desktop, sizeof(desktop)));
    return BCLM_REFUSED;
} /* end of function BclmRequestLicense */

JNIEXPORT jint JNICALL
Java_com_garrarix_bclm_BclmAppl_BclmConfirmLicense(JNIEnv *env, jobject obj, jstring licenseId,
        jobject daysLeft)
{
    char id[256];

    trace("BclmConfirmLicense(\"%s\")", copyString(env, licenseId, id, sizeof(id)));
    return BCLM_REFUSED;
} /* end of function BclmConfirmLicense */

JNIEXPORT jint JNICALL
Java_com_garrarix_bclm_BclmAppl_BclmReleaseLicense(JNIEnv *env, jobject obj, jstring licenseId)
{
    char id[256];

    trace("BclmReleaseLicense(\"%s\")", copyString(env, licenseId, id, sizeof(id)));
    return BCLM_REFUSED;
} /* end of function BclmReleaseLicense */

JNIEXPORT jint JNICALL
Java_com_garrarix_bclm_BclmAppl_BclmSetServerId(JNIEnv *env, jobject obj, jint index, jlong id)
{
    trace("BclmSetServerId(%d, %lld)", (int) index, (long long) id);
    if (index < 0 || index >= SERVER_IDS)
        return BCLM_BAD_SERVER_ID;
    serverIds[index] = id;
    serverIdSet[index] = 1;
    return BCLM_OK;
} /* end of function BclmSetServerId */

JNIEXPORT jint JNICALL
Java_com_garrarix_bclm_BclmAppl_BclmGetServerId(JNIEnv *env, jobject obj, jint index, jobject ref)
{
    trace("BclmGetServerId(%d)", (int) index);
    if (index < 0 || index >= SERVER_IDS || !serverIdSet[index])
        return BCLM_BAD_SERVER_ID;
    (*env)->SetLongField(env, ref, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, ref),
                                                      "value", "J"), serverIds[index]);
    return BCLM_OK;
} /* end of function BclmGetServerId */

JNIEXPORT jstring JNICALL
Java_com_garrarix_bclm_BclmAppl_BclmError2String(JNIEnv *env, jobject obj, jint code)
{
    const char *text;

    trace("BclmError2String(%d)", (int) code);
    switch (code)
    {
        case BCLM_OK:            text = "OK"; break;
        case BCLM_NO_APPNAME:    text = "no application name given"; break;
        case BCLM_REFUSED:       text = "license refused: no license server"; break;
        case BCLM_BAD_SERVER_ID: text = "server id index out of range or not set"; break;
        default:                 text = "unknown return code"; break;
    }
    return (*env)->NewStringUTF(env, text);
} /* end of function BclmError2String */
