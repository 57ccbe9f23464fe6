/*
 * Stand-in for the native image engine behind io.zentevan.ipvm.Ipvm (libjni_wrapper, the JNI side
 * of a Lua + OpenCV renderer that cannot be had). It is not the renderer: it keeps the images that
 * Ipvm registers by name, and a launched script copies its source image unchanged to its disk
 * destination on a worker thread, with the progress, ready and error answers that Ipvm polls.
 * The script string names the Lua file and the function, as in
 * "f = assert(loadfile('/path/ml.lua')) f() ml.name()": the file must open and not be empty (the
 * stand-in's loadfile); ml.test() does nothing more; ml.resizeAndTrimFile() copies "input" to
 * "output"; ml.watermark() copies "userPhotoSrc" to "result" (no mark is drawn); any other
 * function is an effect: the user photo named by the task's "<name>HasMask" int parameter,
 * registered as "<name>Src", is copied to "result". Memory destinations are not filled: a task
 * writing to one ends with an error. terminate() ends a task with an error; a task id that was
 * never launched reads as ready with an error. Built by the Maven build with gcc (pom.xml).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_VARS 64
#define MAX_TASKS 256
#define NAME_LEN 256
#define PATH_LEN 4096
#define STEPS 10

typedef struct { char name[NAME_LEN]; char path[PATH_LEN]; int kind; } Var; /* kind 1 src, 2 disk dst, 3 mem dst */
typedef struct {
    jlong id;
    volatile int ready, error, terminated;
    char script[PATH_LEN], function[NAME_LEN], src[PATH_LEN], dst[PATH_LEN], err[PATH_LEN];
} Task;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Var vars[MAX_VARS];
static Task tasks[MAX_TASKS];
static jlong lastId = 0;
static volatile float progress = 0;
static char lastError[PATH_LEN] = "";

static Var *findVar(const char *name) {
    for (int i = 0; i < MAX_VARS; i++)
        if (vars[i].kind && strcmp(vars[i].name, name) == 0) return &vars[i];
    return NULL;
}

static void setVar(JNIEnv *env, jstring jname, jstring jpath, int kind) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    const char *path = jpath ? (*env)->GetStringUTFChars(env, jpath, NULL) : "";
    pthread_mutex_lock(&lock);
    Var *v = findVar(name);
    for (int i = 0; !v && i < MAX_VARS; i++)
        if (!vars[i].kind) v = &vars[i];
    if (v) {
        snprintf(v->name, NAME_LEN, "%s", name);
        snprintf(v->path, PATH_LEN, "%s", path);
        v->kind = kind;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (jpath) (*env)->ReleaseStringUTFChars(env, jpath, path);
}

static Task *findTask(jlong id) {
    Task *t = &tasks[(unsigned long long) id % MAX_TASKS];
    return id > 0 && t->id == id ? t : NULL;
}

static void fail(Task *t, const char *msg, const char *arg) {
    char text[PATH_LEN];
    snprintf(text, PATH_LEN, "%s%s", msg, arg);
    pthread_mutex_lock(&lock);
    snprintf(t->err, PATH_LEN, "%s", text);
    snprintf(lastError, PATH_LEN, "%s", text);
    t->error = 1;
    t->ready = 1;
    pthread_mutex_unlock(&lock);
}

static void *run(void *arg) {
    Task *t = arg;
    FILE *script = fopen(t->script, "rb");
    int empty = !script || fgetc(script) == EOF;
    if (script) fclose(script);
    if (empty) { fail(t, "cannot open script ", t->script); return NULL; }
    if (strcmp(t->function, "test") == 0) { progress = 1; t->ready = 1; return NULL; }
    if (t->err[0]) { fail(t, t->err, ""); return NULL; }

    FILE *in = fopen(t->src, "rb");
    if (!in) { fail(t, "cannot read source ", t->src); return NULL; }
    fseek(in, 0, SEEK_END);
    long size = ftell(in);
    fseek(in, 0, SEEK_SET);
    char *data = malloc(size > 0 ? (size_t) size : 1);
    size_t got = data ? fread(data, 1, (size_t) size, in) : 0;
    fclose(in);
    FILE *out = got == (size_t) size ? fopen(t->dst, "wb") : NULL;
    if (!out) { free(data); fail(t, "cannot write destination ", t->dst); return NULL; }
    /* ten steps of 30 ms each, so that a launched task can be watched and terminated */
    for (int step = 1; step <= STEPS && !t->terminated; step++) {
        long from = size * (step - 1) / STEPS, to = size * step / STEPS;
        fwrite(data + from, 1, (size_t) (to - from), out);
        usleep(30000);
        progress = (float) step / STEPS;
    }
    free(data);
    if (fclose(out) != 0) { fail(t, "cannot write destination ", t->dst); return NULL; }
    if (t->terminated) { remove(t->dst); fail(t, "terminated ml.", t->function); return NULL; }
    t->ready = 1;
    return NULL;
}

/* Picks the function, the script file and the images of a launch; a problem found here is kept
 * in err and reported by the worker once the script file has been checked. */
static void plan(Task *t, const char *cmd, const char *photo) {
    const char *p = strstr(cmd, "loadfile('"), *e = NULL;
    if (p) {
        p += strlen("loadfile('");
        e = strchr(p, '\'');
        snprintf(t->script, PATH_LEN, "%.*s", e ? (int) (e - p) : 0, p);
    }
    const char *f = strstr(e ? e : cmd, "ml.");
    int len = 0;
    if (f) for (f += 3; f[len] && f[len] != '(' && len < NAME_LEN - 1; len++);
    snprintf(t->function, NAME_LEN, "%.*s", len, f ? f : "");

    char srcName[NAME_LEN], dstName[NAME_LEN] = "result";
    if (strcmp(t->function, "resizeAndTrimFile") == 0) {
        strcpy(srcName, "input");
        strcpy(dstName, "output");
    } else if (strcmp(t->function, "watermark") == 0) {
        strcpy(srcName, "userPhotoSrc");
    } else {
        snprintf(srcName, NAME_LEN, "%sSrc", photo);
    }
    Var *s = findVar(srcName), *d = findVar(dstName);
    if (strcmp(t->function, "test") == 0) return;
    if (!photo[0] && strcmp(t->function, "resizeAndTrimFile") && strcmp(t->function, "watermark"))
        snprintf(t->err, PATH_LEN, "no user photo among the parameters of ml.%s", t->function);
    else if (!s || s->kind != 1)
        snprintf(t->err, PATH_LEN, "source image %s is not registered", srcName);
    else if (!d || d->kind == 3)
        snprintf(t->err, PATH_LEN, "destination %s is not a disk destination", dstName);
    else {
        snprintf(t->src, PATH_LEN, "%s", s->path);
        snprintf(t->dst, PATH_LEN, "%s", d->path);
    }
}

JNIEXPORT void JNICALL Java_io_zentevan_ipvm_Ipvm_clearSingleCache(JNIEnv *env, jclass c, jstring var) {
    const char *name = (*env)->GetStringUTFChars(env, var, NULL);
    pthread_mutex_lock(&lock);
    Var *v = findVar(name);
    if (v) v->kind = 0;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, var, name);
}

JNIEXPORT void JNICALL Java_io_zentevan_ipvm_Ipvm_clearCache(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    memset(vars, 0, sizeof vars);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_io_zentevan_ipvm_Ipvm_setDiskSrc(JNIEnv *env, jclass c, jstring var, jstring path, jint align) {
    setVar(env, var, path, 1);
}

JNIEXPORT void JNICALL Java_io_zentevan_ipvm_Ipvm_setDiskDst(JNIEnv *env, jclass c, jstring var, jstring path, jint align) {
    setVar(env, var, path, 2);
}

JNIEXPORT void JNICALL Java_io_zentevan_ipvm_Ipvm_setMemDst(JNIEnv *env, jclass c, jstring var, jintArray w, jintArray h, jint align) {
    setVar(env, var, NULL, 3);
}

JNIEXPORT jlong JNICALL Java_io_zentevan_ipvm_Ipvm_execLua(JNIEnv *env, jclass c, jstring filename,
        jobjectArray strValues, jobjectArray strNames, jint strCount, jintArray intValues, jobjectArray intNames, jint intCount,
        jfloatArray floatValues, jobjectArray floatNames, jint floatCount) {
    char photo[NAME_LEN] = "";
    jsize names = intNames ? (*env)->GetArrayLength(env, intNames) : 0;
    for (jsize i = 0; i < names && !photo[0]; i++) {
        jstring js = (*env)->GetObjectArrayElement(env, intNames, i);
        const char *s = (*env)->GetStringUTFChars(env, js, NULL);
        size_t len = strlen(s);
        if (len > 7 && strcmp(s + len - 7, "HasMask") == 0 && len - 7 < NAME_LEN)
            snprintf(photo, NAME_LEN, "%.*s", (int) (len - 7), s);
        (*env)->ReleaseStringUTFChars(env, js, s);
    }
    const char *cmd = (*env)->GetStringUTFChars(env, filename, NULL);
    pthread_mutex_lock(&lock);
    jlong id = ++lastId;
    Task *t = &tasks[id % MAX_TASKS];
    memset(t, 0, sizeof *t);
    t->id = id;
    plan(t, cmd, photo);
    progress = 0;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, filename, cmd);
    pthread_t thread;
    if (pthread_create(&thread, NULL, run, t) != 0) fail(t, "cannot start a worker for ", t->function);
    else pthread_detach(thread);
    return id;
}

JNIEXPORT jfloat JNICALL Java_io_zentevan_ipvm_Ipvm_getProgress(JNIEnv *env, jclass c) {
    return progress;
}

/* Memory destinations are never filled (see the top), so their size reads as 0 x 0. */
JNIEXPORT void JNICALL Java_io_zentevan_ipvm_Ipvm_getWHDst(JNIEnv *env, jclass c, jstring var, jintArray w, jintArray h) {
    jint zero = 0;
    (*env)->SetIntArrayRegion(env, w, 0, 1, &zero);
    (*env)->SetIntArrayRegion(env, h, 0, 1, &zero);
}

JNIEXPORT void JNICALL Java_io_zentevan_ipvm_Ipvm_getBufDst(JNIEnv *env, jclass c, jstring var, jbyteArray buf) {
}

JNIEXPORT jboolean JNICALL Java_io_zentevan_ipvm_Ipvm_isReady(JNIEnv *env, jclass c, jlong id) {
    Task *t = findTask(id);
    return !t || t->ready;
}

JNIEXPORT jboolean JNICALL Java_io_zentevan_ipvm_Ipvm_hasError(JNIEnv *env, jclass c, jlong id) {
    Task *t = findTask(id);
    if (!t) {
        pthread_mutex_lock(&lock);
        snprintf(lastError, PATH_LEN, "no task %lld", (long long) id);
        pthread_mutex_unlock(&lock);
    }
    return !t || t->error;
}

JNIEXPORT jstring JNICALL Java_io_zentevan_ipvm_Ipvm_getError(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, lastError);
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT void JNICALL Java_io_zentevan_ipvm_Ipvm_terminate(JNIEnv *env, jclass c, jlong id) {
    Task *t = findTask(id);
    if (t) t->terminated = 1;
}
