/*
 * libulauncher: the native key -> string store behind com.torrilio.launcher.NativeMethods.
 * The entries live in memory and in the file "ulauncher.db" of the folder given to nativeInit;
 * every change rewrites that file at once (through a temporary file and a rename), so the data
 * outlives the process. Strings cross JNI as modified UTF-8, which holds no NUL byte.
 * File format: for each entry, a 4-byte length and the key bytes, a 4-byte length and the value bytes.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char *key;
	char *value;
} entry;

static entry *entries;
static size_t count, capacity;
static char *db_path;

static char *copy(const char *s, size_t n) {
	char *c = malloc(n + 1);
	memcpy(c, s, n);
	c[n] = 0;
	return c;
}

static long find(const char *key) {
	for (size_t i = 0; i < count; i++)
		if (strcmp(entries[i].key, key) == 0)
			return (long) i;
	return -1;
}

static void set(char *key, char *value) {
	long i = find(key);
	if (i >= 0) {
		free(key);
		free(entries[i].value);
		entries[i].value = value;
		return;
	}
	if (count == capacity) {
		capacity = capacity ? capacity * 2 : 64;
		entries = realloc(entries, capacity * sizeof(entry));
	}
	entries[count].key = key;
	entries[count++].value = value;
}

static int write_string(FILE *f, const char *s) {
	uint32_t n = (uint32_t) strlen(s);
	return fwrite(&n, sizeof n, 1, f) == 1 && fwrite(s, 1, n, f) == n;
}

static char *read_string(FILE *f) {
	uint32_t n;
	if (fread(&n, sizeof n, 1, f) != 1)
		return NULL;
	char *s = malloc((size_t) n + 1);
	if (fread(s, 1, n, f) != n) {
		free(s);
		return NULL;
	}
	s[n] = 0;
	return s;
}

static int save(void) {
	if (!db_path)
		return -1;
	size_t n = strlen(db_path);
	char *tmp = malloc(n + 5);
	memcpy(tmp, db_path, n);
	memcpy(tmp + n, ".tmp", 5);
	FILE *f = fopen(tmp, "wb");
	int ok = f != NULL;
	for (size_t i = 0; ok && i < count; i++)
		ok = write_string(f, entries[i].key) && write_string(f, entries[i].value);
	if (f && fclose(f) != 0)
		ok = 0;
	ok = ok && rename(tmp, db_path) == 0;
	free(tmp);
	return ok ? 0 : -1;
}

static void load(void) {
	FILE *f = fopen(db_path, "rb");
	if (!f)
		return;
	char *key;
	while ((key = read_string(f)) != NULL) {
		char *value = read_string(f);
		if (!value) {
			free(key);
			break;
		}
		set(key, value);
	}
	fclose(f);
}

static char *from_java(JNIEnv *env, jstring s) {
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *c = copy(chars, strlen(chars));
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return c;
}

static jobjectArray strings(JNIEnv *env, size_t n) {
	jclass string_class = (*env)->FindClass(env, "java/lang/String");
	return (*env)->NewObjectArray(env, (jsize) n, string_class, NULL);
}

JNIEXPORT void JNICALL Java_com_torrilio_launcher_NativeMethods_nativeInit(JNIEnv *env, jclass cls, jstring path, jboolean flag) {
	(void) cls;
	(void) flag;
	for (size_t i = 0; i < count; i++) {
		free(entries[i].key);
		free(entries[i].value);
	}
	count = 0;
	free(db_path);
	char *dir = from_java(env, path);
	size_t n = strlen(dir);
	db_path = malloc(n + sizeof "/ulauncher.db");
	memcpy(db_path, dir, n);
	memcpy(db_path + n, "/ulauncher.db", sizeof "/ulauncher.db");
	free(dir);
	load();
}

JNIEXPORT jobjectArray JNICALL Java_com_torrilio_launcher_NativeMethods_nativeGetData(JNIEnv *env, jclass cls, jstring key) {
	(void) cls;
	if (!key)
		return NULL;
	char *k = from_java(env, key);
	long i = find(k);
	free(k);
	if (i < 0)
		return NULL;
	jobjectArray result = strings(env, 1);
	(*env)->SetObjectArrayElement(env, result, 0, (*env)->NewStringUTF(env, entries[i].value));
	return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_torrilio_launcher_NativeMethods_nativeGetDataDef(JNIEnv *env, jclass cls) {
	(void) cls;
	jobjectArray result = strings(env, count);
	for (size_t i = 0; i < count; i++) {
		jstring key = (*env)->NewStringUTF(env, entries[i].key);
		(*env)->SetObjectArrayElement(env, result, (jsize) i, key);
		(*env)->DeleteLocalRef(env, key);
	}
	return result;
}

static jint remove_key(JNIEnv *env, jstring key) {
	char *k = from_java(env, key);
	long i = find(k);
	free(k);
	if (i < 0)
		return 0;
	free(entries[i].key);
	free(entries[i].value);
	entries[i] = entries[--count];
	return save();
}

JNIEXPORT jint JNICALL Java_com_torrilio_launcher_NativeMethods_nativePutData(JNIEnv *env, jclass cls, jstring key, jstring data) {
	(void) cls;
	if (!key)
		return -1;
	if (!data)
		return remove_key(env, key);
	set(from_java(env, key), from_java(env, data));
	return save();
}

JNIEXPORT jint JNICALL Java_com_torrilio_launcher_NativeMethods_nativeRemoveData(JNIEnv *env, jclass cls, jstring key) {
	(void) cls;
	return key ? remove_key(env, key) : -1;
}
