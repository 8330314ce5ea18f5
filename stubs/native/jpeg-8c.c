/* Stand-in for libjpeg-8c, the native library of the Epson printer driver (a device driver that
 * cannot be had here). The app only loads it; the build turns this empty file into
 * libjpeg-8c.so so that the load succeeds. */
