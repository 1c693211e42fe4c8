/*
 * Empty class with no fields or methods.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class Resource {
}
