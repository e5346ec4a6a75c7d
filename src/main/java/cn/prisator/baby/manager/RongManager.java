/*
 * Declares an empty class with no fields or methods.
 */
package cn.prisator.baby.manager;

public class RongManager {
}
