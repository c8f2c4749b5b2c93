package com.zenbetec.lib_ocr.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * lib_ocr's base of the screens that scan a card (IdcardActivity); they start [CaptureActivity] for a result.
 */
open class OcrActivity : AppCompatActivity()
