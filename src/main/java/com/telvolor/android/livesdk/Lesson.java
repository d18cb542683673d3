package com.telvolor.android.livesdk;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A lesson of the Live back-end, with its exercises.
 */
class Lesson implements Serializable {
    String _id;
    ArrayList<Exercise> exercises;
}
