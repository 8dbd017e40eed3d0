package com.fenvaro.music.base.net.entity

object IdGenerator {
    private var counter = 0
    private var last = 0L

    @Synchronized
    fun nextId(): Long {
        val now = System.currentTimeMillis() / 1000 % 1000000000
        val seq = counter++ % 10
        // Seconds mod 1e9, times ten, plus a 0–9 sequence: now 123456789 and seq 3 give
        // 1234567893. Never below the last id + 1, so more than ten ids in one second stay distinct.
        last = maxOf(now * 10 + seq, last + 1)
        return last
    }
}
