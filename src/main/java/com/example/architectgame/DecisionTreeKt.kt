package com.example.architectgame
