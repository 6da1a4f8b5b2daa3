package eu.syrelio.status

/**
 * Something that can tell whether the device is online.
 */
interface OnlineStatusSource
