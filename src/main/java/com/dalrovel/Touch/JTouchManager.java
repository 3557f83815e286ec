package com.dalrovel.Touch;

import android.util.SparseArray;

/**
 * Keeps the touches that are down, by pointer id, and answers with the JTouch of a pointer only
 * where its down, move or up is to be sent on to the engine; null otherwise.
 */
public class JTouchManager {

	SparseArray<JTouch> m_kTouches = null;

	public JTouchManager init() {
		m_kTouches = new SparseArray<JTouch>();
		return this;
	}

	public JTouch OnDown(int _nID, float _fX, float _fY) {
		if (m_kTouches.get(_nID) != null)
			return null;
		JTouch t = new JTouch(_nID, _fX, _fY);
		m_kTouches.put(_nID, t);
		return t;
	}

	/**
	 * One MOVE event carries every pointer, so only a pointer whose point changed answers.
	 */
	public JTouch OnMove(int _nID, float _fX, float _fY) {
		JTouch t = m_kTouches.get(_nID);
		if (t == null || (t.m_fX == _fX && t.m_fY == _fY))
			return null;
		t.m_fX = _fX;
		t.m_fY = _fY;
		return t;
	}

	public JTouch OnUp(int _nID, float _fX, float _fY) {
		JTouch t = m_kTouches.get(_nID);
		if (t == null)
			return null;
		m_kTouches.remove(_nID);
		t.m_fX = _fX;
		t.m_fY = _fY;
		return t;
	}
}
