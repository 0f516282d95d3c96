package ir.garvorio.bahar.classes;

/**
 * One joz (juz) of the Quran. Only held in lists so far; no member of it is read.
 */
public class Jozclass {
}
