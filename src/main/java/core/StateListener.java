package core;

import androidx.lifecycle.C_2;

public interface StateListener extends C_2 {
}
