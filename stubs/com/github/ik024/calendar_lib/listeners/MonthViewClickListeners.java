// Stand-in for the ik024 calendar library (com.github.ik024.calendar_lib): no registry here serves it.
package com.github.ik024.calendar_lib.listeners;

import java.util.Date;

public interface MonthViewClickListeners {
    void dateClicked(Date date);
}
