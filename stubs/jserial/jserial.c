/*
 * Stand-in for the native serial-port library behind uk.co.norrotec.io.SerialConnection
 * (libjserial64.so). It does the native methods that the program reaches with POSIX
 * open/termios/poll/ioctl on a tty path: a real serial port, or a pseudo-terminal such as one
 * end of a socat pty pair.
 * Calls the device cannot honour throw java.io.IOException with the system's message.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <termios.h>
#include <unistd.h>

#define MAX_FDS 4096

/* The read timeout of each open port, in milliseconds, set by setTimeout. */
static int timeouts[MAX_FDS];

static void throwIO(JNIEnv *env, const char *message)
{
	jclass c = (*env)->FindClass(env, "java/io/IOException");
	if (c != NULL)
		(*env)->ThrowNew(env, c, message);
}

static void throwErrno(JNIEnv *env)
{
	throwIO(env, strerror(errno));
}

static int getAttr(JNIEnv *env, jint fd, struct termios *t)
{
	if (tcgetattr(fd, t) != 0) {
		throwErrno(env);
		return -1;
	}
	return 0;
}

static void setAttr(JNIEnv *env, jint fd, struct termios *t)
{
	if (tcsetattr(fd, TCSANOW, t) != 0)
		throwErrno(env);
}

/* Sets or clears c_cflag bits. */
static void setCflag(JNIEnv *env, jint fd, tcflag_t mask, tcflag_t bits)
{
	struct termios t;
	if (getAttr(env, fd, &t) != 0)
		return;
	t.c_cflag = (t.c_cflag & ~mask) | bits;
	setAttr(env, fd, &t);
}

static const struct { int speed; speed_t code; } speeds[] = {
	{ 300, B300 }, { 600, B600 }, { 1200, B1200 }, { 2400, B2400 }, { 4800, B4800 },
	{ 9600, B9600 }, { 19200, B19200 }, { 38400, B38400 }, { 57600, B57600 },
	{ 115200, B115200 }, { 230400, B230400 }
};
#define SPEEDS (sizeof(speeds) / sizeof(speeds[0]))

/* Sets or clears a modem line. */
static void setModemLine(JNIEnv *env, jint fd, int line, jboolean high)
{
	if (ioctl(fd, high ? TIOCMBIS : TIOCMBIC, &line) != 0)
		throwErrno(env);
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_checkLoaded(JNIEnv *env, jclass c)
{
}

JNIEXPORT jint JNICALL Java_uk_co_norrotec_io_SerialConnection_open(JNIEnv *env, jobject o,
		jstring portName)
{
	const char *path = (*env)->GetStringUTFChars(env, portName, NULL);
	int fd;
	struct termios t;
	if (path == NULL)
		return -1;
	fd = open(path, O_RDWR | O_NOCTTY);
	(*env)->ReleaseStringUTFChars(env, portName, path);
	if (fd < 0) {
		throwErrno(env);
		return -1;
	}
	if (fd >= MAX_FDS || tcgetattr(fd, &t) != 0) {
		if (fd >= MAX_FDS)
			errno = EMFILE;
		throwErrno(env);
		close(fd);
		return -1;
	}
	/* Raw bytes, 9600 baud, 8 data bits, 1 stop bit, no parity. */
	cfmakeraw(&t);
	t.c_cflag |= CLOCAL | CREAD;
	cfsetispeed(&t, B9600);
	cfsetospeed(&t, B9600);
	if (tcsetattr(fd, TCSANOW, &t) != 0) {
		throwErrno(env);
		close(fd);
		return -1;
	}
	timeouts[fd] = 1000;
	return fd;
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_close(JNIEnv *env, jobject o, jint fd)
{
	close(fd);
}

JNIEXPORT jint JNICALL Java_uk_co_norrotec_io_SerialConnection_read(JNIEnv *env, jobject o,
		jint fd, jbyteArray buffer, jint offset, jint length)
{
	struct pollfd p = { fd, POLLIN, 0 };
	jbyte *b;
	ssize_t n;
	int r = poll(&p, 1, timeouts[fd]);
	if (r < 0) {
		throwErrno(env);
		return 0;
	}
	if (r == 0)
		return 0; /* nothing within the timeout */
	if (!(p.revents & POLLIN)) {
		/* The other end hung up: a read would never return data. */
		throwIO(env, "Serial line hung up");
		return 0;
	}
	b = malloc(length);
	if (b == NULL) {
		throwIO(env, "Out of memory");
		return 0;
	}
	n = read(fd, b, length);
	if (n > 0)
		(*env)->SetByteArrayRegion(env, buffer, offset, (jsize) n, b);
	free(b);
	if (n == 0) {
		throwIO(env, "Serial line hung up");
		return 0;
	}
	if (n < 0) {
		if (errno == EAGAIN || errno == EINTR)
			return 0;
		throwErrno(env);
		return 0;
	}
	return (jint) n;
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_write(JNIEnv *env, jobject o,
		jint fd, jbyteArray buffer, jint offset, jint length)
{
	jbyte *b = malloc(length > 0 ? length : 1);
	jint done = 0;
	if (b == NULL) {
		throwIO(env, "Out of memory");
		return;
	}
	(*env)->GetByteArrayRegion(env, buffer, offset, length, b);
	while (done < length) {
		ssize_t n = write(fd, b + done, length - done);
		if (n < 0) {
			if (errno == EINTR)
				continue;
			throwErrno(env);
			break;
		}
		done += (jint) n;
	}
	free(b);
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_drain(JNIEnv *env, jobject o, jint fd)
{
	tcdrain(fd);
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_flush(JNIEnv *env, jobject o, jint fd)
{
	tcflush(fd, TCIOFLUSH);
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setTimeout(JNIEnv *env, jobject o,
		jint fd, jint milliseconds)
{
	if (fd >= 0 && fd < MAX_FDS)
		timeouts[fd] = milliseconds;
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setSpeed(JNIEnv *env, jobject o,
		jint fd, jint speed)
{
	struct termios t;
	size_t i;
	for (i = 0; i < SPEEDS && speeds[i].speed != speed; i++)
		;
	if (i == SPEEDS) {
		throwIO(env, "Unsupported speed");
		return;
	}
	if (getAttr(env, fd, &t) != 0)
		return;
	cfsetispeed(&t, speeds[i].code);
	cfsetospeed(&t, speeds[i].code);
	setAttr(env, fd, &t);
}

JNIEXPORT jint JNICALL Java_uk_co_norrotec_io_SerialConnection_getSpeed(JNIEnv *env, jobject o, jint fd)
{
	struct termios t;
	size_t i;
	if (tcgetattr(fd, &t) != 0)
		return 0;
	for (i = 0; i < SPEEDS; i++)
		if (speeds[i].code == cfgetospeed(&t))
			return speeds[i].speed;
	return 0;
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setEightDataBits(JNIEnv *env,
		jobject o, jint fd, jboolean eight)
{
	setCflag(env, fd, CSIZE, eight ? CS8 : CS7);
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setTwoStopBits(JNIEnv *env,
		jobject o, jint fd, jboolean two)
{
	setCflag(env, fd, CSTOPB, two ? CSTOPB : 0);
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setParityEnable(JNIEnv *env,
		jobject o, jint fd, jboolean enable)
{
	setCflag(env, fd, PARENB, enable ? PARENB : 0);
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setOddParity(JNIEnv *env,
		jobject o, jint fd, jboolean odd)
{
	setCflag(env, fd, PARODD, odd ? PARODD : 0);
}

/* 0 RTS low, 1 RTS high, 2 hardware flow control, 3 RS485 direction control. */
JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setRtsControl(JNIEnv *env,
		jobject o, jint fd, jint value)
{
	struct termios t;
	if (value == 3) {
		/* RS485 needs the driver's direction control, which this stand-in does not drive. */
		errno = ENOTTY;
		throwErrno(env);
		return;
	}
	if (getAttr(env, fd, &t) != 0)
		return;
	if (value == 2) {
		/* Flow control needs the modem lines. */
		int lines;
		if (ioctl(fd, TIOCMGET, &lines) != 0) {
			throwErrno(env);
			return;
		}
		t.c_cflag |= CRTSCTS;
		setAttr(env, fd, &t);
		return;
	}
	t.c_cflag &= ~CRTSCTS;
	setAttr(env, fd, &t);
	if (!(*env)->ExceptionCheck(env))
		setModemLine(env, fd, TIOCM_RTS, value == 1);
}

static int isSerialName(const char *name)
{
	return strncmp(name, "ttyS", 4) == 0 || strncmp(name, "ttyUSB", 6) == 0
		|| strncmp(name, "ttyACM", 6) == 0;
}

static int compareNames(const void *a, const void *b)
{
	return strcmp(*(char *const *) a, *(char *const *) b);
}

JNIEXPORT jobjectArray JNICALL Java_uk_co_norrotec_io_SerialConnection_getPortNames(JNIEnv *env,
		jclass c)
{
	char *names[1024];
	int count = 0, i;
	jobjectArray result;
	DIR *dir = opendir("/dev");
	struct dirent *e;
	if (dir != NULL) {
		while ((e = readdir(dir)) != NULL && count < 1024) {
			if (isSerialName(e->d_name)) {
				names[count] = malloc(strlen(e->d_name) + 6);
				if (names[count] == NULL)
					break;
				strcpy(names[count], "/dev/");
				strcat(names[count], e->d_name);
				count++;
			}
		}
		closedir(dir);
	}
	qsort(names, count, sizeof(char *), compareNames);
	result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; i < count; i++) {
		if (result != NULL)
			(*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, names[i]));
		free(names[i]);
	}
	return result;
}
