/*
 * Declares an empty final class with no members or behavior.
 */
package me.zhouzhuo810.accountbook.andserver.plugin.generator;

public final class Zfbylfuikb {
}
