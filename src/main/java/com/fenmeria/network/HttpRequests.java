package com.fenmeria.network;

/**
 * Declares no members and holds no behavior.
 */
public class HttpRequests {
}
