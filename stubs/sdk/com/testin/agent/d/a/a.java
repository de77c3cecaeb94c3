// Stand-in for an internal base class of the Testin crash SDK (not served by any registry); parent of
// the project's com.testin.agent.d.a.d.
package com.testin.agent.d.a;

public abstract class a {
}
