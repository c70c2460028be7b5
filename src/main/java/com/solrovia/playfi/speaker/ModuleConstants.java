/*
 * Declares a package-private class with no members, so it offers nothing to read or call.
 */
package com.solrovia.playfi.speaker;

class ModuleConstants {
}
