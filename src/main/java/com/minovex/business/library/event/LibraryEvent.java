package com.minovex.business.library.event;

/**
 * Something the library screen hands to a dialog it opened, such as the callback of a rewarded
 * picture ad.
 */
public interface LibraryEvent {
}
