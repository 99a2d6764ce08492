/*
 * Stand-in for the JH message-center native library libjni_socket_api.so; not the real one.
 * It gives com.jh.socketc.jni_socket_api its native methods:
 * - packets: an in-memory table of packets (ordered key -> value commands plus one data blob), keyed by a nonzero id;
 * - a TCP client of the message center (stubs/server): InitSocketEnv connects to JNI_SOCKET_HOST / JNI_SOCKET_PORT
 *   (environment, else Java system property, else the host and port given), registers the user and app, and a reader
 *   thread queues the packets it receives for GetPacket.
 * Wire format, both directions, big-endian: frame = u32 payload length, then payload = u16 command count,
 * for each command u16 key length + key + u32 value length + value, then u32 data length + data.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <netinet/tcp.h>

#define MAX_FRAME (64u * 1024u * 1024u)

typedef struct cmd {
	char *key;
	unsigned char *val;
	uint32_t len;
	struct cmd *next;
} cmd;

typedef struct packet {
	jlong id;
	cmd *cmds;
	unsigned char *data;
	uint32_t dlen;
	struct packet *next;
} packet;

typedef struct qnode {
	jlong id;
	struct qnode *next;
} qnode;

/* packets and the received queue */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static packet *packets;
static jlong next_id = 1;
static qnode *qhead, *qtail;

/* the connection: socket, registered user, reader thread */
static pthread_mutex_t conn_lock = PTHREAD_MUTEX_INITIALIZER;
static int sock = -1;
static char *user;
static pthread_t reader_tid;
static int reader_running;

/* ---------- packets ---------- */

static void free_packet(packet *p)
{
	cmd *c = p->cmds;
	while (c) {
		cmd *n = c->next;
		free(c->key);
		free(c->val);
		free(c);
		c = n;
	}
	free(p->data);
	free(p);
}

/* lock held */
static packet *find_packet(jlong id)
{
	packet *p;
	for (p = packets; p; p = p->next)
		if (p->id == id)
			return p;
	return NULL;
}

/* lock held: gives p an id and puts it in the table */
static jlong add_packet(packet *p)
{
	p->id = next_id++;
	if (next_id <= 0)
		next_id = 1;
	p->next = packets;
	packets = p;
	return p->id;
}

/* lock held */
static void remove_packet(jlong id)
{
	packet **pp = &packets;
	while (*pp) {
		if ((*pp)->id == id) {
			packet *p = *pp;
			*pp = p->next;
			free_packet(p);
			return;
		}
		pp = &(*pp)->next;
	}
}

static cmd *get_cmd(packet *p, const char *key)
{
	cmd *c;
	for (c = p->cmds; c; c = c->next)
		if (strcmp(c->key, key) == 0)
			return c;
	return NULL;
}

/* sets or replaces a command; keeps the order commands were first set in */
static int set_cmd(packet *p, const char *key, size_t klen, const unsigned char *val, uint32_t len)
{
	unsigned char *copy = malloc(len ? len : 1);
	cmd *c, **pp;
	if (!copy)
		return -1;
	if (len)
		memcpy(copy, val, len);
	for (pp = &p->cmds; *pp; pp = &(*pp)->next) {
		c = *pp;
		if (strlen(c->key) == klen && memcmp(c->key, key, klen) == 0) {
			free(c->val);
			c->val = copy;
			c->len = len;
			return 0;
		}
	}
	c = calloc(1, sizeof *c);
	if (!c || !(c->key = malloc(klen + 1))) {
		free(c);
		free(copy);
		return -1;
	}
	memcpy(c->key, key, klen);
	c->key[klen] = 0;
	c->val = copy;
	c->len = len;
	*pp = c;
	return 0;
}

static int set_data(packet *p, const unsigned char *data, uint32_t len)
{
	unsigned char *copy = malloc(len ? len : 1);
	if (!copy)
		return -1;
	if (len)
		memcpy(copy, data, len);
	free(p->data);
	p->data = copy;
	p->dlen = len;
	return 0;
}

/* ---------- wire format ---------- */

static void put16(unsigned char *b, uint32_t v) { b[0] = v >> 8; b[1] = v; }
static void put32(unsigned char *b, uint32_t v) { b[0] = v >> 24; b[1] = v >> 16; b[2] = v >> 8; b[3] = v; }
static uint32_t get16(const unsigned char *b) { return (uint32_t)b[0] << 8 | b[1]; }
static uint32_t get32(const unsigned char *b) { return (uint32_t)b[0] << 24 | (uint32_t)b[1] << 16 | (uint32_t)b[2] << 8 | b[3]; }

/* the whole frame, length prefix included; caller frees */
static unsigned char *encode(packet *p, uint32_t *size)
{
	uint32_t n = 4 + 2 + 4 + p->dlen, count = 0, o;
	unsigned char *b;
	cmd *c;
	for (c = p->cmds; c; c = c->next) {
		n += 2 + strlen(c->key) + 4 + c->len;
		count++;
	}
	b = malloc(n);
	if (!b)
		return NULL;
	put32(b, n - 4);
	put16(b + 4, count);
	o = 6;
	for (c = p->cmds; c; c = c->next) {
		uint32_t kl = strlen(c->key);
		put16(b + o, kl);
		memcpy(b + o + 2, c->key, kl);
		o += 2 + kl;
		put32(b + o, c->len);
		memcpy(b + o + 4, c->val, c->len);
		o += 4 + c->len;
	}
	put32(b + o, p->dlen);
	if (p->dlen)
		memcpy(b + o + 4, p->data, p->dlen);
	*size = n;
	return b;
}

/* a packet (not yet in the table) from a frame payload, or NULL if the payload is malformed */
static packet *decode(const unsigned char *b, uint32_t n)
{
	packet *p = calloc(1, sizeof *p);
	uint32_t o = 2, count, i, kl, vl, dl;
	if (!p || n < 2)
		goto bad;
	count = get16(b);
	for (i = 0; i < count; i++) {
		if (n - o < 2)
			goto bad;
		kl = get16(b + o);
		o += 2;
		if (n - o < kl + 4)
			goto bad;
		vl = get32(b + o + kl);
		if (n - o - kl - 4 < vl)
			goto bad;
		if (set_cmd(p, (const char *)b + o, kl, b + o + kl + 4, vl))
			goto bad;
		o += kl + 4 + vl;
	}
	if (n - o < 4)
		goto bad;
	dl = get32(b + o);
	o += 4;
	if (n - o < dl || set_data(p, b + o, dl))
		goto bad;
	return p;
bad:
	if (p)
		free_packet(p);
	return NULL;
}

/* ---------- connection ---------- */

static int read_all(int fd, unsigned char *b, uint32_t n)
{
	while (n > 0) {
		ssize_t r = recv(fd, b, n, 0);
		if (r < 0 && errno == EINTR)
			continue;
		if (r <= 0)
			return -1;
		b += r;
		n -= r;
	}
	return 0;
}

static int write_all(int fd, const unsigned char *b, uint32_t n)
{
	while (n > 0) {
		ssize_t r = send(fd, b, n, MSG_NOSIGNAL);
		if (r < 0 && errno == EINTR)
			continue;
		if (r <= 0)
			return -1;
		b += r;
		n -= r;
	}
	return 0;
}

/* writes a frame to the message center and frees it; -1 when not connected or the write fails */
static int send_frame(unsigned char *frame, uint32_t size)
{
	int r = -1;
	if (!frame)
		return -1;
	pthread_mutex_lock(&conn_lock);
	if (sock >= 0)
		r = write_all(sock, frame, size);
	pthread_mutex_unlock(&conn_lock);
	free(frame);
	return r;
}

/* the frame of a packet of key/value pairs (kv holds n keys and values; NULL values are left out) */
static unsigned char *encode_cmds(const char **kv, int n, uint32_t *size)
{
	packet tmp;
	unsigned char *frame;
	int i;
	memset(&tmp, 0, sizeof tmp);
	for (i = 0; i < n; i++) {
		const char *v = kv[2 * i + 1];
		if (v)
			set_cmd(&tmp, kv[2 * i], strlen(kv[2 * i]), (const unsigned char *)v, strlen(v));
	}
	frame = encode(&tmp, size);
	while (tmp.cmds) {
		cmd *c = tmp.cmds;
		tmp.cmds = c->next;
		free(c->key);
		free(c->val);
		free(c);
	}
	return frame;
}

static int send_cmds(const char **kv, int n)
{
	uint32_t size;
	unsigned char *frame = encode_cmds(kv, n, &size);
	return send_frame(frame, size);
}

static void *reader(void *arg)
{
	int fd = (int)(intptr_t)arg;
	unsigned char hdr[4];
	for (;;) {
		uint32_t n;
		unsigned char *b;
		packet *p;
		qnode *q;
		if (read_all(fd, hdr, 4))
			break;
		n = get32(hdr);
		if (n > MAX_FRAME || !(b = malloc(n ? n : 1)))
			break;
		if (read_all(fd, b, n)) {
			free(b);
			break;
		}
		p = decode(b, n);
		free(b);
		if (!p)
			continue;
		q = malloc(sizeof *q);
		if (!q) {
			free_packet(p);
			continue;
		}
		pthread_mutex_lock(&lock);
		q->id = add_packet(p);
		q->next = NULL;
		if (qtail)
			qtail->next = q;
		else
			qhead = q;
		qtail = q;
		pthread_mutex_unlock(&lock);
	}
	return NULL;
}

/* conn_lock held: closes the socket, stops the reader and drops the packets not yet taken */
static void close_conn(void)
{
	if (sock >= 0)
		shutdown(sock, SHUT_RDWR);
	if (reader_running) {
		pthread_join(reader_tid, NULL);
		reader_running = 0;
	}
	if (sock >= 0) {
		close(sock);
		sock = -1;
	}
	free(user);
	user = NULL;
	pthread_mutex_lock(&lock);
	while (qhead) {
		qnode *q = qhead;
		qhead = q->next;
		remove_packet(q->id);
		free(q);
	}
	qtail = NULL;
	pthread_mutex_unlock(&lock);
}

static int connect_to(const char *host, int port)
{
	struct addrinfo hints, *res, *ai;
	char service[16];
	int fd = -1, one = 1;
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof service, "%d", port);
	if (getaddrinfo(host, service, &hints, &res) != 0)
		return -1;
	for (ai = res; ai; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0)
			continue;
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	if (fd >= 0)
		setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
	return fd;
}

/* ---------- Java strings ---------- */

/* UTF-8 bytes of a Java string, NUL-terminated; NULL for a null string; caller frees */
static unsigned char *utf8(JNIEnv *env, jstring s, uint32_t *len)
{
	jclass cls;
	jmethodID m;
	jstring cs;
	jbyteArray a;
	jsize n;
	unsigned char *b;
	if (!s)
		return NULL;
	cls = (*env)->FindClass(env, "java/lang/String");
	m = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	cs = (*env)->NewStringUTF(env, "UTF-8");
	a = (jbyteArray)(*env)->CallObjectMethod(env, s, m, cs);
	(*env)->DeleteLocalRef(env, cs);
	(*env)->DeleteLocalRef(env, cls);
	if ((*env)->ExceptionCheck(env) || !a)
		return NULL;
	n = (*env)->GetArrayLength(env, a);
	b = malloc(n + 1);
	if (b) {
		(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)b);
		b[n] = 0;
		if (len)
			*len = n;
	}
	(*env)->DeleteLocalRef(env, a);
	return b;
}

/* a Java string from UTF-8 bytes */
static jstring from_utf8(JNIEnv *env, const unsigned char *b, uint32_t n)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	jbyteArray a = (*env)->NewByteArray(env, n);
	jstring cs = (*env)->NewStringUTF(env, "UTF-8");
	jstring s;
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
	s = (jstring)(*env)->NewObject(env, cls, ctor, a, cs);
	(*env)->DeleteLocalRef(env, a);
	(*env)->DeleteLocalRef(env, cs);
	(*env)->DeleteLocalRef(env, cls);
	return s;
}

static jbyteArray to_bytes(JNIEnv *env, const unsigned char *b, uint32_t n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);
	if (a && n)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
	return a;
}

/* the value of environment variable name, else of the Java system property name, else NULL; caller frees */
static char *setting(JNIEnv *env, const char *name)
{
	const char *e = getenv(name);
	jclass sys;
	jmethodID m;
	jstring key, v;
	char *r = NULL;
	if (e && *e)
		return strdup(e);
	sys = (*env)->FindClass(env, "java/lang/System");
	m = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	key = (*env)->NewStringUTF(env, name);
	v = (jstring)(*env)->CallStaticObjectMethod(env, sys, m, key);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		v = NULL;
	}
	if (v) {
		r = (char *)utf8(env, v, NULL);
		if (r && !*r) {
			free(r);
			r = NULL;
		}
		(*env)->DeleteLocalRef(env, v);
	}
	(*env)->DeleteLocalRef(env, key);
	(*env)->DeleteLocalRef(env, sys);
	return r;
}

/* copy of a command's value, or NULL when the packet or key is absent; caller frees */
static unsigned char *copy_cmd(JNIEnv *env, jlong id, jstring key, uint32_t *len)
{
	char *k = (char *)utf8(env, key, NULL);
	unsigned char *r = NULL;
	packet *p;
	cmd *c;
	if (!k)
		return NULL;
	pthread_mutex_lock(&lock);
	p = find_packet(id);
	if (p && (c = get_cmd(p, k))) {
		r = malloc(c->len ? c->len : 1);
		if (r) {
			memcpy(r, c->val, c->len);
			*len = c->len;
		}
	}
	pthread_mutex_unlock(&lock);
	free(k);
	return r;
}

/* ---------- native methods ---------- */

JNIEXPORT jint JNICALL Java_com_jh_socketc_jni_1socket_1api_InitSocketEnv(JNIEnv *env, jclass cls,
		jstring ip, jint port, jstring username, jstring password)
{
	char *host = setting(env, "JNI_SOCKET_HOST");
	char *portstr = setting(env, "JNI_SOCKET_PORT");
	char *u = (char *)utf8(env, username, NULL);
	char *app = (char *)utf8(env, password, NULL);
	const char *kv[8];
	int fd, r = -1;
	if (!host)
		host = (char *)utf8(env, ip, NULL);
	if (portstr)
		port = atoi(portstr);

	kv[0] = "xns"; kv[1] = "XNS_ROUTER";
	kv[2] = "cmd"; kv[3] = "REGISTER_CLIENT";
	kv[4] = "uid"; kv[5] = u ? u : "";
	kv[6] = "appid"; kv[7] = app ? app : "";

	pthread_mutex_lock(&conn_lock);
	close_conn();
	fd = host ? connect_to(host, port) : -1;
	if (fd >= 0) {
		sock = fd;
		user = strdup(u ? u : "");
		if (pthread_create(&reader_tid, NULL, reader, (void *)(intptr_t)fd) == 0) {
			uint32_t size;
			unsigned char *frame = encode_cmds(kv, 4, &size);
			reader_running = 1;
			if (frame && write_all(sock, frame, size) == 0)
				r = 0;
			free(frame);
		}
		if (r != 0)
			close_conn();
	}
	pthread_mutex_unlock(&conn_lock);
	free(host);
	free(portstr);
	free(u);
	free(app);
	return r;
}

JNIEXPORT jlong JNICALL Java_com_jh_socketc_jni_1socket_1api_CreatePacket(JNIEnv *env, jclass cls)
{
	packet *p = calloc(1, sizeof *p);
	jlong id;
	if (!p)
		return 0;
	pthread_mutex_lock(&lock);
	id = add_packet(p);
	pthread_mutex_unlock(&lock);
	return id;
}

JNIEXPORT void JNICALL Java_com_jh_socketc_jni_1socket_1api_DestroyPacket(JNIEnv *env, jclass cls, jlong id)
{
	pthread_mutex_lock(&lock);
	remove_packet(id);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_jh_socketc_jni_1socket_1api_SetData(JNIEnv *env, jclass cls, jlong id, jbyteArray data)
{
	jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
	unsigned char *b = malloc(n ? n : 1);
	packet *p;
	int r = -1;
	if (!b)
		return -1;
	if (n)
		(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)b);
	pthread_mutex_lock(&lock);
	p = find_packet(id);
	if (p)
		r = set_data(p, b, n);
	pthread_mutex_unlock(&lock);
	free(b);
	return r;
}

JNIEXPORT jint JNICALL Java_com_jh_socketc_jni_1socket_1api_SetCommand_1GBK(JNIEnv *env, jclass cls, jlong id,
		jstring key, jbyteArray data)
{
	char *k = (char *)utf8(env, key, NULL);
	jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
	unsigned char *b = malloc(n ? n : 1);
	packet *p;
	int r = -1;
	if (k && b) {
		if (n)
			(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)b);
		pthread_mutex_lock(&lock);
		p = find_packet(id);
		if (p)
			r = set_cmd(p, k, strlen(k), b, n);
		pthread_mutex_unlock(&lock);
	}
	free(k);
	free(b);
	return r;
}

JNIEXPORT jint JNICALL Java_com_jh_socketc_jni_1socket_1api_SetCommand(JNIEnv *env, jclass cls, jlong id,
		jstring key, jstring value)
{
	char *k = (char *)utf8(env, key, NULL);
	uint32_t n = 0;
	unsigned char *v = value ? utf8(env, value, &n) : (unsigned char *)strdup("");
	packet *p;
	int r = -1;
	if (k && v) {
		pthread_mutex_lock(&lock);
		p = find_packet(id);
		if (p)
			r = set_cmd(p, k, strlen(k), v, n);
		pthread_mutex_unlock(&lock);
	}
	free(k);
	free(v);
	return r;
}

JNIEXPORT jlong JNICALL Java_com_jh_socketc_jni_1socket_1api_GetPacket(JNIEnv *env, jclass cls)
{
	jlong id = 0;
	pthread_mutex_lock(&lock);
	if (qhead) {
		qnode *q = qhead;
		qhead = q->next;
		if (!qhead)
			qtail = NULL;
		id = q->id;
		free(q);
	}
	pthread_mutex_unlock(&lock);
	return id;
}

JNIEXPORT jbyteArray JNICALL Java_com_jh_socketc_jni_1socket_1api_GetData(JNIEnv *env, jclass cls, jlong id)
{
	unsigned char *b = NULL;
	uint32_t n = 0;
	int found = 0;
	packet *p;
	jbyteArray a;
	pthread_mutex_lock(&lock);
	p = find_packet(id);
	if (p) {
		found = 1;
		n = p->dlen;
		b = malloc(n ? n : 1);
		if (b && n)
			memcpy(b, p->data, n);
	}
	pthread_mutex_unlock(&lock);
	if (!found || !b) {
		free(b);
		return NULL;
	}
	a = to_bytes(env, b, n);
	free(b);
	return a;
}

JNIEXPORT jstring JNICALL Java_com_jh_socketc_jni_1socket_1api_GetCommand(JNIEnv *env, jclass cls, jlong id, jstring key)
{
	uint32_t n = 0;
	unsigned char *v = copy_cmd(env, id, key, &n);
	jstring s;
	if (!v)
		return NULL;
	s = from_utf8(env, v, n);
	free(v);
	return s;
}

JNIEXPORT jbyteArray JNICALL Java_com_jh_socketc_jni_1socket_1api_GetCommand_1GBK(JNIEnv *env, jclass cls, jlong id,
		jstring key)
{
	uint32_t n = 0;
	unsigned char *v = copy_cmd(env, id, key, &n);
	jbyteArray a;
	if (!v)
		return NULL;
	a = to_bytes(env, v, n);
	free(v);
	return a;
}

JNIEXPORT void JNICALL Java_com_jh_socketc_jni_1socket_1api_SendAckPacket(JNIEnv *env, jclass cls, jlong id)
{
	char *msgid = NULL, *appid = NULL, *u = NULL;
	const char *kv[10];
	packet *p;
	cmd *c;
	pthread_mutex_lock(&lock);
	p = find_packet(id);
	if (p) {
		if ((c = get_cmd(p, "msgid")) && (msgid = malloc(c->len + 1))) {
			memcpy(msgid, c->val, c->len);
			msgid[c->len] = 0;
		}
		if ((c = get_cmd(p, "appid")) && (appid = malloc(c->len + 1))) {
			memcpy(appid, c->val, c->len);
			appid[c->len] = 0;
		}
	}
	pthread_mutex_unlock(&lock);
	if (!p)
		return;
	pthread_mutex_lock(&conn_lock);
	if (user)
		u = strdup(user);
	pthread_mutex_unlock(&conn_lock);
	kv[0] = "xns"; kv[1] = "XNS_ROUTER";
	kv[2] = "cmd"; kv[3] = "ACK";
	kv[4] = "msgid"; kv[5] = msgid;
	kv[6] = "appid"; kv[7] = appid;
	kv[8] = "uid"; kv[9] = u;
	send_cmds(kv, 5);
	free(msgid);
	free(appid);
	free(u);
}

JNIEXPORT void JNICALL Java_com_jh_socketc_jni_1socket_1api_SendPacket(JNIEnv *env, jclass cls, jlong id)
{
	uint32_t size = 0;
	unsigned char *frame = NULL;
	packet *p;
	pthread_mutex_lock(&lock);
	p = find_packet(id);
	if (p)
		frame = encode(p, &size);
	pthread_mutex_unlock(&lock);
	send_frame(frame, size);
}

JNIEXPORT void JNICALL Java_com_jh_socketc_jni_1socket_1api_CloseSocket(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&conn_lock);
	close_conn();
	pthread_mutex_unlock(&conn_lock);
}

/* MessageCenter calls AddApp/RemoveApp as (userId, appId) */
static void app_cmd(JNIEnv *env, const char *name, jstring uid, jstring appid)
{
	char *u = (char *)utf8(env, uid, NULL);
	char *a = (char *)utf8(env, appid, NULL);
	const char *kv[8];
	kv[0] = "xns"; kv[1] = "XNS_ROUTER";
	kv[2] = "cmd"; kv[3] = name;
	kv[4] = "uid"; kv[5] = u ? u : "";
	kv[6] = "appid"; kv[7] = a ? a : "";
	send_cmds(kv, 4);
	free(u);
	free(a);
}

JNIEXPORT void JNICALL Java_com_jh_socketc_jni_1socket_1api_AddApp(JNIEnv *env, jclass cls, jstring uid, jstring appid)
{
	app_cmd(env, "ADD_APP", uid, appid);
}

JNIEXPORT void JNICALL Java_com_jh_socketc_jni_1socket_1api_RemoveApp(JNIEnv *env, jclass cls, jstring uid, jstring appid)
{
	app_cmd(env, "REMOVE_APP", uid, appid);
}
