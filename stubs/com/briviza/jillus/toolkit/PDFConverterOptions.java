/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit;

/**
 * Options of a conversion; the stand-in converter has none to set.
 */
public class PDFConverterOptions {
}
