/* The shop component script bundled as the last fallback: none is shipped with this build. */
