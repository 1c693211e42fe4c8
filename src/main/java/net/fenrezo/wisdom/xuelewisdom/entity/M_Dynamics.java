/*
 * An empty class with no fields or methods.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_Dynamics {
}
