/*
 * The constants are lower case so that Grade.valueOf matches the command-line word exactly.
 */
package model;

// 年级：小学、初中、高中
public enum Grade {
    primary, middle, high
}
