/*
 * Stands in for MSMailJNI, the native MAPI library of MS Exchange that
 * com.ixdaria.afc.microsoft.MAPIExMessageBackupManager loads. A thin forwarder: each native method
 * calls the static method of the same name in com.ixdaria.afc.microsoft.MapiStore (stubs/java)
 * with the same arguments (listUser also passes the manager), which works on a folder acting as
 * the mail store. An exception thrown there reaches the caller of the native method.
 * Built by the project's build (pom.xml) into target/native/libMSMailJNI.so.
 */
#include <jni.h>

#define FN(name) Java_com_ixdaria_afc_microsoft_MAPIExMessageBackupManager_##name
#define STORE "com/ixdaria/afc/microsoft/MapiStore"

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, STORE);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

/* calls MapiStore.name(args) and returns its result as type R (T names the JNI call) */
#define CALL(T, R, name, sig, ...) \
    jclass c; jmethodID m = find(env, &c, name, sig); \
    return m == NULL ? (R) 0 : (*env)->CallStatic##T##Method(env, c, m, ##__VA_ARGS__)
#define CALL_VOID(name, sig, ...) \
    jclass c; jmethodID m = find(env, &c, name, sig); \
    if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, ##__VA_ARGS__)

#define S "Ljava/lang/String;"
#define PTR "Lcom/ixdaria/afc/microsoft/MAPIPtr;"
#define NODES "Lcom/ixdaria/afc/microsoft/MAPINodes;"

JNIEXPORT void JNICALL FN(initialize)(JNIEnv *env, jclass k)
{ CALL_VOID("initialize", "()V"); }

JNIEXPORT jboolean JNICALL FN(isExchangeInstalled)(JNIEnv *env, jclass k)
{ CALL(Boolean, jboolean, "isExchangeInstalled", "()Z"); }

JNIEXPORT void JNICALL FN(releaseMAPI)(JNIEnv *env, jclass k)
{ CALL_VOID("releaseMAPI", "()V"); }

JNIEXPORT void JNICALL FN(release)(JNIEnv *env, jclass k, jlong h)
{ CALL_VOID("release", "(J)V", h); }

JNIEXPORT jboolean JNICALL FN(releaseResources)(JNIEnv *env, jclass k, jlong h)
{ CALL(Boolean, jboolean, "releaseResources", "(J)Z", h); }

JNIEXPORT jboolean JNICALL FN(closeUserMailBox)(JNIEnv *env, jclass k, jlong h)
{ CALL(Boolean, jboolean, "closeUserMailBox", "(J)Z", h); }

JNIEXPORT void JNICALL FN(createProfileWithIProfAdmin)(JNIEnv *env, jobject o, jstring a, jstring b, jstring d)
{ CALL_VOID("createProfileWithIProfAdmin", "(" S S S ")V", a, b, d); }

JNIEXPORT jobject JNICALL FN(logonSession)(JNIEnv *env, jobject o, jstring profile, jstring user)
{ CALL(Object, jobject, "logonSession", "(" S S ")" PTR, profile, user); }

JNIEXPORT jobject JNICALL FN(getExchangePrivateStore)(JNIEnv *env, jobject o, jlong session)
{ CALL(Object, jobject, "getExchangePrivateStore", "(J)" PTR, session); }

JNIEXPORT jobject JNICALL FN(getExchangePublicStore)(JNIEnv *env, jobject o, jlong session)
{ CALL(Object, jobject, "getExchangePublicStore", "(J)" PTR, session); }

JNIEXPORT jstring JNICALL FN(getServerName)(JNIEnv *env, jobject o, jlong session)
{ CALL(Object, jstring, "getServerName", "(J)" S, session); }

JNIEXPORT void JNICALL FN(listUser)(JNIEnv *env, jobject o, jlong session, jlong store, jstring server)
{ CALL_VOID("listUser", "(Lcom/ixdaria/afc/microsoft/MAPIExMessageBackupManager;JJ" S ")V", o, session, store, server); }

JNIEXPORT jlong JNICALL FN(openUserMailbox)(JNIEnv *env, jobject o, jlong session, jlong store, jstring server, jstring dn)
{ CALL(Long, jlong, "openUserMailbox", "(JJ" S S ")J", session, store, server, dn); }

JNIEXPORT jboolean JNICALL FN(isUserExist)(JNIEnv *env, jobject o, jlong session, jlong store, jstring server, jstring dn)
{ CALL(Boolean, jboolean, "isUserExist", "(JJ" S S ")Z", session, store, server, dn); }

JNIEXPORT void JNICALL FN(listFolder)(JNIEnv *env, jobject o, jobject nodes, jlong session, jlong store, jstring path,
    jstring dn, jlong mbx, jstring server, jboolean sub)
{ CALL_VOID("listFolder", "(" NODES "JJ" S S "J" S "Z)V", nodes, session, store, path, dn, mbx, server, sub); }

JNIEXPORT void JNICALL FN(listPublicFolder)(JNIEnv *env, jobject o, jobject nodes, jlong session, jlong store, jstring path,
    jstring server, jboolean sub)
{ CALL_VOID("listPublicFolder", "(" NODES "JJ" S S "Z)V", nodes, session, store, path, server, sub); }

JNIEXPORT jboolean JNICALL FN(isFolderExist)(JNIEnv *env, jobject o, jlong session, jlong store, jstring dn, jlong mbx, jstring path)
{ CALL(Boolean, jboolean, "isFolderExist", "(JJ" S "J" S ")Z", session, store, dn, mbx, path); }

JNIEXPORT void JNICALL FN(createFolder)(JNIEnv *env, jobject o, jlong session, jlong store, jstring dn, jlong mbx, jstring parent,
    jstring name)
{ CALL_VOID("createFolder", "(JJ" S "J" S S ")V", session, store, dn, mbx, parent, name); }

JNIEXPORT void JNICALL FN(saveToMessage)(JNIEnv *env, jobject o, jlong session, jlong store, jstring dn, jlong mbx, jstring folder,
    jint cb, jbyteArray lpb, jstring fileName)
{ CALL_VOID("saveToMessage", "(JJ" S "J" S "I[B" S ")V", session, store, dn, mbx, folder, cb, lpb, fileName); }

JNIEXPORT void JNICALL FN(restoreMessage)(JNIEnv *env, jobject o, jlong session, jlong store, jstring dn, jlong mbx, jstring folder,
    jstring fileName)
{ CALL_VOID("restoreMessage", "(JJ" S "J" S S ")V", session, store, dn, mbx, folder, fileName); }

JNIEXPORT jboolean JNICALL FN(isMAPIMessageObjectExist)(JNIEnv *env, jclass k, jlong session, jlong store, jstring dn, jlong mbx,
    jstring folder, jint cb, jbyteArray lpb, jboolean isPublic)
{ CALL(Boolean, jboolean, "isMAPIMessageObjectExist", "(JJ" S "J" S "I[BZ)Z", session, store, dn, mbx, folder, cb, lpb, isPublic); }

JNIEXPORT jboolean JNICALL FN(compareEntryIDs)(JNIEnv *env, jobject o, jlong session, jint cb1, jbyteArray lpb1, jint cb2,
    jbyteArray lpb2)
{ CALL(Boolean, jboolean, "compareEntryIDs", "(JI[BI[B)Z", session, cb1, lpb1, cb2, lpb2); }
